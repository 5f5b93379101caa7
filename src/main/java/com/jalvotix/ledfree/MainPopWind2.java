/*
 * Second overlay service showing a 1080x400 system-alert window with a banner ad, a close button
 * and a drag handle. MakeWind builds it on the first start command. The close button calls
 * stopSelf, leading to onDestroy, which destroys the ad and removes the window. onTouch moves the
 * window while the handle is dragged, and onConfigurationChanged re-reads the display size and
 * shrinks the window to fit.
 */
package com.jalvotix.ledfree;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainPopWind2 extends Service implements View.OnTouchListener {
	private AdView adView;
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	private LayoutInflater linf;
	private View popview;
	private ImageButton btn_move;
	private ImageButton btn_close;
	private CommonMdl cm;

	/*
	 * ウィンドウの大きさ初期値
	 */
	private int wx = 0;
	private int wy = 0;
	private int ww = 0;
	private int wh = 0;
	private int minW = 200;
	private int minH = 200;
	private Intent wnd;

	@Override
	public void onCreate() {
		super.onCreate();

		cm = new CommonMdl(this);
		cm.getDspSize(this);
		cm.i(50);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		cm.i(51);
		// A start command to the running service keeps the window that it already shows.
		if (popview == null) {
			MakeWind();
		}
		// After the process is killed, the system recreates the service and calls this again with
		// a null intent, which this method ignores.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cm.i(52);
		// wm and adView are set only in MakeWind, so this relies on a start command having arrived
		// first.
		adView.destroy();
		wm.removeView(popview);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		cm.i(53);
	}

	@Override
	public IBinder onBind(Intent intent) {
        cm.i(54);
        // Binding is not supported; the service runs only through start commands.
        return (null);
	}

	private void MakeWind() {
		cm.i(55);
		wmlp = new WindowManager.LayoutParams(
				1080, 400,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		linf = LayoutInflater.from(MainPopWind2.this);
		popview = linf.inflate(R.layout.pr, null);

		// Layoutを表示
		wm.addView(popview, wmlp);

		adView = (AdView) popview.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("CDB056F9AE6A506673B50F111F3F83EF")
		.build();
		adView.loadAd(adRequest);

		btn_move = (ImageButton) popview.findViewById(R.id.popwind_move);
		btn_close = (ImageButton) popview.findViewById(R.id.popwind_close);

		btn_close.setOnClickListener(btnListener);
		btn_move.setOnTouchListener(this);
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cm.i(56);
			// Only the close button uses this listener; other ids fall through unhandled.
			switch (v.getId()) {
			case R.id.popwind_close: // Button ID=close
				cm.i(56, "popwind_close");
				stopSelf();
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		cm.i(57, "OnTouch");
		cm.i(57, "OnTouch(" + String.valueOf(wmlp.x) + ","
				+ String.valueOf(wmlp.y) + "/" + String.valueOf((int)event.getX())
				+ "," + String.valueOf((int)event.getY()) + "/" + String.valueOf(wmlp.x
				+ (int)event.getX()) + "," + String.valueOf(wmlp.y
				+ (int)event.getY()) + ")");

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cm.i(58, "::ACTION_DOWN");
			// Records where inside the handle the finger went down; the move case subtracts half
			// of it.
			wx = (int) event.getX();
			wy = (int) event.getY();
			ww = wmlp.width;
			wh = wmlp.height;

			break;
		case MotionEvent.ACTION_UP:
			cm.i(58, "::ACTION_UP");
			wx = 0;
			wy = 0;
			ww = 0;
			wh = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			cm.i(58, "::ACTION_MOVE");
			switch (v.getId()) {
			case R.id.popwind_move:
				// 画面の左上半分にある間だけウィンドウを移動する
				cm.i(58, "::ACTION_MOVE::popwind_move");
				// Touch positions are relative to the handle, so window x plus touch x is compared
				// with half the screen width; past it, x stays where it is.
				if (wmlp.x+(int)event.getX() < cm.getScrWidth()/2){
					// Equals x + (touchX - wx)/2 in integer math: with x=100, wx=20 and touch
					// x=60, (200+60)/2 - 10 = 120, so the window follows half the finger's travel.
					wmlp.x = (wmlp.x + wmlp.x + (int) event.getX()) / 2 - wx/2;
				}
				if (wmlp.y+(int)event.getY() < cm.getScrHeight()/2){
					wmlp.y = (wmlp.y + wmlp.y + (int) event.getY()) / 2 - wy/2;
				}
				// Keeps the window no larger than the cached display size.
				if (wmlp.width > cm.getScrWidth() ){
					wmlp.width= cm.getScrWidth() ;
				}
				if (wmlp.height > cm.getScrHeight() ){
					wmlp.height = cm.getScrHeight() ;
				}
				wm.updateViewLayout(popview, wmlp);
				break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cm.i(58, "::ACTION_CANCEL");

			break;
		}
		// Returning true consumes ACTION_DOWN, which lets the handle receive the later MOVE and UP
		// events.
		return true;
	}

	@Override public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		cm.i(58);

		// Size is read again because rotation swaps width and height; a window larger than the new
		// size is cut down to it.
		cm.getDspSize(this);
		if (wmlp.width > cm.getScrWidth() ){
			wmlp.width= cm.getScrWidth() ;
		}
		if (wmlp.height > cm.getScrHeight() ){
			wmlp.height= cm.getScrHeight() ;
		}
		wm.updateViewLayout(popview, wmlp);
		cm.i(58, "(" + cm.getScrWidth() + ","
				+ cm.getScrHeight() + ")");

	}
}
