/*
 * Overlay service for the light switch. MakeWind, run on the first start command, adds a small
 * system window whose image toggles the camera torch on a long press, with flg and cam as its
 * state. The service binds to BindService and rebinds after a disconnect, so the two keep each
 * other alive. Turning the light off may start MainPopWind2 through appCheck(1). onDestroy
 * switches the torch off, releases the camera, removes the window and unbinds.
 */
package com.jalvotix.ledfree;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainPopWind extends Service {
	private Intent wnd;
	private AdView adView;
	private AdRequest adRequest;
	private InterstitialAd interstitial;
	private static final String MY_INT_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	private LayoutInflater linf;
	private View popview;
	private ImageButton btn_close;
	private ImageButton btn_move;
	private ImageButton btn_resize;
    private ImageView img;
	private CommonMdl cm;

	/*
	 * ウィンドウの大きさ初期値
	 */
	private int wx = 0;
	private int wy = 0;
	private int ww = 0;
	private int wh = 0;
	private int minW = 100;
	private int minH = 50;
	/**
	 * 0 means the torch is off and cam is null; 1 means cam holds an open camera with the torch
	 * on; the long-press handler keeps the two in step.
	 */
	private int flg = 0;
	private Intent intent;
	private CameraMdl cam;
	private BindInterface bif = null;
	
	/* 自分=self alive communication */
	private PopInterface.Stub popif = new PopInterface.Stub() {

		@Override
		public String live() throws RemoteException {
			return ("pop alive");
		}
	};
	private ServiceConnection sc = new ServiceConnection() {
		// 接続時
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bif = BindInterface.Stub.asInterface(service);
			try {
				bif.live();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 切断されたらBindServiceを再起動して再接続する
			bif = null;
			intent = new Intent(MainPopWind.this, BindService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
			intent = new Intent(BindInterface.class.getName()).setPackage(getPackageName());
			bindService(intent, sc, Context.BIND_AUTO_CREATE);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();

		cm = new CommonMdl(this);
		cm.getDspSize(this);
		cm.i(50);

		intent = new Intent(BindInterface.class.getName()).setPackage(getPackageName());
		// BIND_AUTO_CREATE creates BindService if needed, so the link exists from creation onward.
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
 	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		cm.i(51);
		// A start command to the running service keeps the window that it already shows.
		if (popview == null) {
			MakeWind();
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, which leads back to MakeWind.
		return Service.START_REDELIVER_INTENT;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cm.i(52);
		// The torch is switched off before the camera is released; cam is non-null only while the
		// light is on.
		if( cam!=null){
			cam.camFlashOff();
			cam.Close();
		}

		// wm is set only in MakeWind together with popview, so a service that never got a start
		// command skips removing a window it never added.
		if( wm!=null){
			wm.removeView(popview);
		}
		unbindService(sc);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		cm.i(53);
	}

	@Override
	public IBinder onBind(Intent intent) {
		cm.i(54);
		return (popif);
	}

	private void MakeWind() {
		cm.i(55);
		wmlp = new WindowManager.LayoutParams(
				150, 80,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		linf = LayoutInflater.from(MainPopWind.this);
		popview = linf.inflate(R.layout.led, null);

		// Large positive x and negative y push the 150x80 window toward the right and top of the
		// screen.
		wmlp.x = 4000;
		wmlp.y = -4000;
		wm.addView(popview, wmlp);

		img = (ImageView) popview.findViewById(R.id.imgview);

		// 長押しでライトのON/OFFを切り替える
		img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (flg == 0) {
					cam = new CameraMdl();
					// Opening fails when another app holds the camera; the state is reset so the
					// next long press tries again.
					if (cam.NGFLAG) {
						Toast.makeText(getApplicationContext(),
								"他のアプリがカメラ使用中のため\nカメラに接続できません。\nアプリを終了します。",
								Toast.LENGTH_SHORT).show();
						cam = null;
						flg = 0;
					} else{
						try {
							cam.camFlashOn();
						} catch (RuntimeException e) {
							// Without a torch-capable flash setParameters throws: the camera is
							// released and the light stays off.
							e.printStackTrace();
							cam.Close();
							cam = null;
							// flg stays 0, so the next long press opens the camera afresh.
							return false;
						}
						img.setImageResource(R.drawable.ic_led_on);
						flg = 1;
					}
				} else {
					cam.camFlashOff();
					cam.Close();
					cam = null;
					img.setImageResource(R.drawable.ic_led_off);
					flg = 0;
					restartOverlayWindow();
				}
				return false;
			}
		});

	}
	private void restartOverlayWindow(){
		// MainPopWind2 is stopped, then started, so it gets a fresh start command each time this
		// gate opens.
		if (!cm.appCheck(1)) {
			wnd = new Intent(this, MainPopWind2.class);
			wnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			stopService(wnd);
			startService(wnd);
			wnd=null;
		}
	}
}
