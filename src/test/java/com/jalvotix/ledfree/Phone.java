package com.jalvotix.ledfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The phone's part that Robolectric leaves to the caller, shared by the start and the tests: it
 * launches the app, runs each service that the app starts or stops, and answers each bind with the
 * binder that onBind of the service answering that action returns.
 */
public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Map<Class<?>, Service> services = new LinkedHashMap<>();
	private final ShadowApplication shadow = shadowOf(app);

	public Phone() throws Exception {
		// As on a phone, unbinding calls no onServiceDisconnected.
		shadow.setUnbindServiceCallsOnServiceDisconnected(false);
		PackageManager pm = app.getPackageManager();
		for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			ComponentName cn = new ComponentName(app, info.name);
			// Robolectric takes the binder when bindService is called, before the service may
			// exist, so it gets one that asks the service, created as BIND_AUTO_CREATE would,
			// when the connection reads it.
			Binder binder = new Binder() {
				@Override
				public IInterface queryLocalInterface(String descriptor) {
					Intent intent = new Intent().setComponent(cn);
					return service(intent).onBind(intent).queryLocalInterface(descriptor);
				}
			};
			for (IntentFilter filter : shadowOf(pm).getIntentFiltersForService(cn)) {
				for (Iterator<String> it = filter.actionsIterator(); it.hasNext();) {
					Intent bind = new Intent(it.next()).setPackage(app.getPackageName());
					shadow.setComponentNameAndServiceForBindServiceForIntent(bind, cn, binder);
				}
			}
		}
	}

	/** Launches the manifest's launcher activity, then delivers what it asks of the phone. */
	public MainApplication launch() {
		MainApplication activity = Robolectric.buildActivity(MainApplication.class).setup().get();
		run();
		return activity;
	}

	/** Delivers stops, then starts, then posted binds and messages, until none is left. */
	public void run() {
		for (;;) {
			Intent intent;
			if ((intent = shadow.getNextStoppedService()) != null) {
				destroy(services.get(type(intent)));
			} else if ((intent = shadow.getNextStartedService()) != null) {
				// A bind is listed among the starts too, with no component: it starts nothing.
				if (intent.getComponent() != null) {
					service(intent).onStartCommand(intent, 0, 1);
				}
			} else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				Service stopped = services.values().stream()
						.filter(s -> shadowOf(s).isStoppedBySelf()).findFirst().orElse(null);
				if (stopped == null) {
					return;
				}
				destroy(stopped);
			}
		}
	}

	private Service service(Intent intent) {
		Class<? extends Service> type = type(intent);
		Service service = services.get(type);
		if (service == null) {
			// The lifecycle is called directly: the controller's steps would run posted binds
			// before every started service is there.
			service = Robolectric.buildService(type, intent).get();
			services.put(type, service);
			service.onCreate();
		}
		return service;
	}

	private void destroy(Service service) {
		if (service != null) {
			services.remove(service.getClass());
			service.onDestroy();
		}
	}

	private static Class<? extends Service> type(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The overlay windows that show now, with the size each was given. */
	public Map<View, WindowManager.LayoutParams> windows() {
		Map<View, WindowManager.LayoutParams> windows = new LinkedHashMap<>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			if (lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
				windows.put(v, lp);
			}
		}
		return windows;
	}
}
