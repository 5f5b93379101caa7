/*
 * Launcher activity that shows the main layout, restarts the MainPopWind overlay service and its
 * BindService companion, and adds a banner ad only when appCheck(0) reports the other package as
 * not installed.
 */
package com.jalvotix.ledfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainApplication extends Activity {
	private CommonMdl cMdl;
	private Intent wnd;
	private Intent wndB;
	private AdView adView;
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		cMdl = new CommonMdl(this);

		wnd = new Intent(this, MainPopWind.class);
		wndB = new Intent(this, BindService.class);
		wnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		wndB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Stopping before starting gives each service a start command now; MainPopWind builds a
		// window only when it has none.
		stopService(wnd);
		stopService(wndB);
		startService(wnd);
		startService(wndB);

		// メイン画面にてAD IMAGEを表示
		adView = new AdView(this);
		if ( !cMdl.appCheck(0) ) {
			adView.setAdUnitId(MY_AD_UNIT_ID);
			adView.setAdSize(AdSize.BANNER);
			AdRequest reqAd = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("CDB056F9AE6A506673B50F111F3F83EF")
			.build();
			adView.loadAd(reqAd);
			FrameLayout.LayoutParams mypara = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			mypara.gravity = Gravity.BOTTOM;
			// addContentView lays the banner over the main layout instead of replacing it,
			// anchored at the bottom.
			addContentView(adView, mypara);
		}

	}

}
