/*
 * Keeps a companion service running next to MainPopWind. On creation it binds to the service that
 * answers the PopInterface action, calls live() once as a round trip, and hands its own minimal
 * binder to MainPopWind in return. When that connection drops, it starts MainPopWind again and
 * rebinds with the same connection object, so the two services hold each other bound until
 * onDestroy unbinds.
 */
package com.jalvotix.ledfree;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class BindService extends Service {

	/**
	 * Reused for every start and bind request; only the latest intent is kept.
	 */
	private Intent intent;
	private PopInterface pif = null;

	/* 自分=self alive communication */
	private BindInterface.Stub bindif = new BindInterface.Stub() {
		
		@Override
		public String live() throws RemoteException {
			return ("alive");
		}
	};

	private ServiceConnection sc = new ServiceConnection() {
		// 接続時
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pif = PopInterface.Stub.asInterface(service);
			try {
				pif.live();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 切断されたらMainPopWindを再起動して再接続する
			intent = new Intent(BindService.this, MainPopWind.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
			// The action names the interface; the package makes the intent explicit within this app.
			intent = new Intent(PopInterface.class.getName()).setPackage(getPackageName());
			bindService(intent, sc, Context.BIND_AUTO_CREATE);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent(PopInterface.class.getName()).setPackage(getPackageName());
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(sc);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return (bindif);
	}
}
