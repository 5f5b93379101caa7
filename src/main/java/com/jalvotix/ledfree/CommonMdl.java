/*
 * Helper that each screen and service creates for itself. It gates logging behind DEBUG and a
 * table of tag strings, caches the display size, and formats sizes and paths. appCheck reports
 * whether one other package is installed and applies a date rule. Because DATE lives in the
 * instance, each owner tracks its own last-seen date.
 */
package com.jalvotix.ledfree;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommonMdl {
	/**
	 * Indexed by the numeric tag passed to i(); only slots filled in the constructor hold text,
	 * others are null, and tags outside 0-999 throw.
	 */
	private String[] TAG = new String[1000];
	private PackageManager pm;
	/**
	 * None of the i() overloads write anything until a caller sets this to true.
	 */
	public boolean DEBUG = false;
	private int ScrHeight;
	private int ScrWidth;
	/**
	 * Last date seen by appCheck(1) in yyyy-MM-dd form; empty means no dated check has run on this
	 * instance.
	 */
	public String DATE = "";
	private Context ctx;

	public CommonMdl(Context ctx) {
		DATE = "";
		this.ctx = ctx;
		pm = this.ctx.getPackageManager();
		TAG[0] = "MainApplication:0:onCreate";
		TAG[1] = "MainApplication:1:onNavigationDrawerItemSelected";
		TAG[2] = "MainApplication:2:onSectionAttached";
		TAG[3] = "MainApplication:3:restoreActionBar";
		TAG[4] = "MainApplication:4:onCreateOptionsMenu";
		TAG[5] = "MainApplication:5:onOptionsItemSelected";
		TAG[6] = "MainApplication:6:onDestroy";
		TAG[20] = "NavigationDrawerFragment:20:onCreate";
		TAG[21] = "NavigationDrawerFragment:21:onActivityCreated";
		TAG[22] = "NavigationDrawerFragment:22:onCreateView";
		TAG[23] = "NavigationDrawerFragment:23:isDrawerOpen";
		TAG[24] = "NavigationDrawerFragment:24:setUp";
		TAG[25] = "NavigationDrawerFragment:25:selectItem";
		TAG[26] = "NavigationDrawerFragment:26:onAttach";
		TAG[27] = "NavigationDrawerFragment:27:onDetach";
		TAG[28] = "NavigationDrawerFragment:28:onSaveInstanceState";
		TAG[29] = "NavigationDrawerFragment:29:onConfigurationChanged";
		TAG[30] = "NavigationDrawerFragment:30:onCreateOptionsMenu";
		TAG[31] = "NavigationDrawerFragment:31:onOptionsItemSelected";
		TAG[32] = "NavigationDrawerFragment:32:showGlobalContextActionBar";
		TAG[33] = "NavigationDrawerFragment:33:getActionBar";
		TAG[40] = "MainAbout:40:onCreate";
		TAG[41] = "MainAbout:41:onDestroy";
		TAG[42] = "MainAbout:42:btnListener";
		TAG[43] = "MainAbout:43:CreateWindow";
		TAG[50] = "MainPopWind:50:onCreate";
		TAG[51] = "MainPopWind:51:onStartCommand";
		TAG[52] = "MainPopWind:52:onDestroy";
		TAG[53] = "MainPopWind:53:finalize";
		TAG[54] = "MainPopWind:54:onBind";
		TAG[55] = "MainPopWind:55:MakeWind";
		TAG[56] = "MainPopWind:56:btnListener";
		TAG[57] = "MainPopWind:57:touchListener";
		TAG[58] = "MainPopWind:58:onConfigurationChanged";
		TAG[59] = "MainPopWind:59:";
		TAG[60] = "MainPopWind:60:";
		TAG[61] = "MainPopWind:61:";
		TAG[70] = "LocalVideoInfo:70:LocalVideoInfo";
		TAG[71] = "LocalVideoInfo:71:getVideoInfo";
		TAG[72] = "LocalVideoInfo:72:getVideoInfoFromCursor";
		TAG[73] = "LocalVideoInfo:73:";
		TAG[74] = "LocalVideoInfo:74:";
		TAG[75] = "LocalVideoInfo:75:";
		TAG[80] = "FirstFragment:80:newInstance";
		TAG[81] = "FirstFragment:81:onCreateView";
		TAG[82] = "FirstFragment:82:onAttach";
		TAG[90] = "SecondFragment:90:newInstance";
		TAG[91] = "SecondFragment:91:onCreateView";
		TAG[92] = "SecondFragment:92:onAttach";
		TAG[100] = "ThirdFragment:100:newInstance";
		TAG[101] = "ThirdFragment:101:onCreateView";
		TAG[102] = "ThirdFragment:102:onAttach";
		TAG[110] = "ThumbnailsListAdp:110:ThumbnailsListAdp";
		TAG[111] = "ThumbnailsListAdp:111:bindView";
		TAG[112] = "ThumbnailsListAdp:112:newView";
		TAG[113] = "DownloadTask:113:DownloadTask";
		TAG[114] = "DownloadTask:114:doInBackground";
		TAG[115] = "DownloadTask:115:onPostExecute";
	}

	public void i(String msg) {
		if (DEBUG) {
			Log.i("ev", msg);
		}
	}

	public void i(int tag) {
		if (DEBUG) {
			Log.i("ev", TAG[tag]);
		}
	}

	public void i(int tag, String msg) {
		if (DEBUG) {
			Log.i("ev", TAG[tag] + msg);
		}
	}

	/**
	 * Must run before getScrWidth/getScrHeight, which otherwise return 0, and again after
	 * rotation, because the cached values do not follow the display.
	 */
	public void getDspSize(Context context) {
		/*
		 * 画面サイズを取得
		 */
		WindowManager wm = (WindowManager) context
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		ScrWidth = size.x;
		ScrHeight = size.y;
	}

	public int getScrWidth() {
		return ScrWidth;
	}

	public int getScrHeight() {
		return ScrHeight;
	}

	public String getParentPath(String fpath) {
		return(new File(fpath).getParent());
	}

	/**
	 * Divides by 1024 until the value is below 1024, stepping one unit up each time: "1536" gives
	 * "1.50KB" and "1048576" gives "1.00MB"; a non-numeric string makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public String formatSize(String filesize){
		float  size;
		int unit;
		String[] units = { "Byte", "KB", "MB", "GB" };
		size = Float.parseFloat(filesize);
		unit = 0;
		while(size >= 1024){
			size = size / 1024;
			unit++;
		}
		return(String.format("%.2f",size) +units[unit]);
	}

	/**
	 * Mode 0 returns only whether the package is installed; mode 1 can also return true through
	 * the date rule, so it returns false only when the package is missing and the date changed
	 * since the last call.
	 */
	public boolean appCheck(int mode){
		String pkg = "";
		boolean res = false;
		int appCnt = 0;

        pkg = "com.jalvotix.tatimerfsa";
        try {
            pm.getApplicationInfo(pkg, 0);
            appCnt++;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appCnt != 0) {
        	res = true;
        }
        
       	// mode=1: 初回呼び出し、または前回と同じ日付ならtrue（1日1回チェック）
        if(mode == 1) {
			if (DATE.equalsIgnoreCase("")) {
				res = true;
				DATE = getDate();
			} else {
				String tDate = getDate();
				if (DATE.equalsIgnoreCase(tDate)) {
					res = true;
				} else {
					DATE = tDate;
				}
			}
        }
        
        return res;
	}
	
	/**
	 * Default time zone and a fixed pattern, so two calls on the same calendar day compare equal
	 * as strings.
	 */
	private String getDate(){
    	Calendar cal = Calendar.getInstance();
    	SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
    	return sdf.format(cal.getTime());
	}

}
