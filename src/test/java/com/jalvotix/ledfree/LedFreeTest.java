/*
 * Drives the app end to end through Phone. Launching MainApplication starts MainPopWind and
 * BindService, long presses on the LED image switch camera 0's torch, a switch-off can open the
 * MainPopWind2 ad window, and the two services relink when either is dropped. Each test gets a
 * fresh Phone in setUp and calls phone.run() after each action, so starts, stops and posted work
 * are delivered before it asserts. Fields such as cam, cm, bif, pif and sc are read by reflection,
 * so the tests depend on those names.
 */
package com.jalvotix.ledfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LedFreeTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	/**
	 * Registers a package of this name with the shadow package manager; with it present no banner
	 * shows and appCheck answers true.
	 */
	static void installCompanion() {
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.jalvotix.tatimerfsa";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
	}

	private ImageView led() {
		// Takes the first overlay window, which is the LED window only while no other overlay
		// shows.
		return phone.windows().keySet().iterator().next().findViewById(R.id.imgview);
	}

	private int shown(ImageView img) {
		// Gives the drawable's source resource id, so tests compare it with R.drawable.ic_led_on
		// or ic_led_off.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private void longPress() {
		led().performLongClick();
		phone.run();
	}

	private WindowManager.LayoutParams window(int width) {
		// Overlays are told apart by width: 150 for the LED window and 1080 for the ad window;
		// null when none matches.
		return phone.windows().values().stream().filter(lp -> lp.width == width).findFirst().orElse(null);
	}

	@Test
	public void mainScreenShowsBannerAndRestartsServices() {
		ViewGroup content = phone.launch().findViewById(android.R.id.content);
		// Child 1 of the content view is the banner; its text is what loadAd sets, the size 320x50
		// followed by the unit id.
		AdView banner = (AdView) content.getChildAt(1);
		assertEquals("Ad 320x50 ca-app-pub-0000000000000000/0000000000", banner.getText().toString());
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(2, phone.services.size());
		// A second launch stops the running pair before starting it: still one LED window.
		phone.launch();
		assertEquals(1, phone.windows().size());
	}

	@Test
	public void noBannerWhenCompanionInstalled() {
		installCompanion();
		ViewGroup content = phone.launch().findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void ledWindowShowsOffLed() {
		phone.launch();
		// The LED window is 150 wide and 80 high and starts with the off image.
		assertEquals(80, window(150).height);
		assertEquals(R.drawable.ic_led_off, shown(led()));
		// A second start command to the running service keeps its one window.
		phone.app.startService(new Intent(phone.app, MainPopWind.class));
		phone.run();
		assertEquals(1, phone.windows().size());
	}

	private Camera camera() {
		// Reads MainPopWind's cam field, then its cstCam Camera, the camera the torch code opened.
		return ReflectionHelpers.getField(
				ReflectionHelpers.getField(phone.services.get(MainPopWind.class), "cam"), "cstCam");
	}

	private static void assertOffAndReleased(Camera camera) {
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void longPressTogglesTorch() {
		phone.launch();
		longPress();
		Camera camera = camera();
		// The first long press opens camera 0 in torch mode; the second sets flash off and
		// releases the same Camera object.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.ic_led_on, shown(led()));
		longPress();
		assertOffAndReleased(camera);
		assertEquals(R.drawable.ic_led_off, shown(led()));
	}

	/** Camera 0 is in use by another app once, then free. */
	@Implements(Camera.class)
	public static class BusyOnceCamera extends ShadowCamera {
		/**
		 * Static, and a static can keep its value between tests, so the test resets it to 0 before
		 * launching.
		 */
		static int opens;

		@Implementation
		protected static Camera open(int cameraId) {
			// Only the first open throws; each later one opens normally, and every call is
			// counted.
			if (opens++ == 0) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}
	}

	@Test
	@Config(shadows = BusyOnceCamera.class)
	public void busyCameraShowsToastAndNextPressTriesAgain() {
		BusyOnceCamera.opens = 0;
		phone.launch();
		longPress();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("カメラに接続できません"));
		assertEquals(R.drawable.ic_led_off, shown(led()));
		longPress();
		// Two opens in all, the failed one and the second press's, so a failure does not block the
		// next attempt.
		assertEquals(2, BusyOnceCamera.opens);
		assertEquals(R.drawable.ic_led_on, shown(led()));
	}

	/** Camera 0 has no torch-capable flash: setting torch mode fails. */
	@Implements(Camera.class)
	public static class NoTorchCamera extends ShadowCamera {
		/**
		 * The shadow that refused torch mode, kept so the test can check that it was released.
		 */
		static NoTorchCamera refused;

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			// Only a request for torch mode is refused; other parameters, flash off among them,
			// are applied.
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				refused = this;
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}
	}

	@Test
	@Config(shadows = NoTorchCamera.class)
	public void cameraWithoutTorchIsReleasedAndLightStaysOff() {
		phone.launch();
		longPress();
		assertTrue(NoTorchCamera.refused.isReleased());
		assertEquals(R.drawable.ic_led_off, shown(led()));
	}

	private void switchOnAndOff() {
		longPress();
		longPress();
	}

	private CommonMdl popCommon() {
		// MainPopWind's own CommonMdl, whose DATE the test moves back to make the day look
		// changed.
		return ReflectionHelpers.getField(phone.services.get(MainPopWind.class), "cm");
	}

	@Test
	public void lightOffOpensAdWindowOnceTheDayChanged() {
		phone.launch();
		switchOnAndOff();
		// The first switch-off starts no ad service; once DATE is set back, the next switch-off
		// opens the 1080 by 400 ad window.
		assertNull(phone.services.get(MainPopWind2.class));
		popCommon().DATE = "2000-01-01";
		switchOnAndOff();
		assertNotNull(window(1080));
		assertEquals(400, window(1080).height);
	}

	private View adWindow() {
		// Starts MainPopWind2 alone, without launch, so its window is the only overlay and the one
		// returned.
		phone.app.startService(new Intent(phone.app, MainPopWind2.class));
		phone.run();
		return phone.windows().keySet().iterator().next();
	}

	private static void touch(View v, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void adWindowLoadsAdDragsAndCloses() {
		// The second start command keeps the window of the first.
		adWindow();
		View pr = adWindow();
		assertTrue(((AdView) pr.findViewById(R.id.adView)).getText().toString().startsWith("Ad"));
		WindowManager.LayoutParams lp = window(1080);
		View move = pr.findViewById(R.id.popwind_move);
		// A drag from 40,40 to 60,60, 20 pixels each way, leaves the window at x and y 10 and its
		// width at 320.
		touch(move, MotionEvent.ACTION_DOWN, 40, 40);
		touch(move, MotionEvent.ACTION_MOVE, 60, 60);
		assertEquals(10, lp.x);
		assertEquals(10, lp.y);
		assertEquals(320, lp.width);
		pr.findViewById(R.id.popwind_close).performClick();
		phone.run();
		assertNull(phone.services.get(MainPopWind2.class));
		assertTrue(phone.windows().isEmpty());
	}

	@Test
	public void dragStaysPutOutsideUpperLeftHalf() {
		View move = adWindow().findViewById(R.id.popwind_move);
		WindowManager.LayoutParams lp = window(1080);
		// On the 320 by 470 screen, 200,300 lies past half the width and half the height, and the
		// same drag leaves the window in place.
		lp.x = 200;
		lp.y = 300;
		touch(move, MotionEvent.ACTION_DOWN, 40, 40);
		touch(move, MotionEvent.ACTION_MOVE, 60, 60);
		assertEquals(200, lp.x);
		assertEquals(300, lp.y);
	}

	@Test
	public void configurationChangeCapsAdWindowToScreen() {
		adWindow();
		WindowManager.LayoutParams lp = window(1080);
		// The new qualifiers give a 200 by 300 screen; the configuration change then shrinks the
		// 1080 by 400 window to 200 by 300.
		RuntimeEnvironment.setQualifiers("w200dp-h300dp");
		phone.services.get(MainPopWind2.class).onConfigurationChanged(phone.app.getResources().getConfiguration());
		assertEquals(200, lp.width);
		assertEquals(300, lp.height);
	}

	/** The system ends the dropped service, and the survivor's link to it drops. */
	private void drop(Class<? extends Service> dropped, Object survivor) {
		// stopService alone does not reach the survivor's connection, so its onServiceDisconnected
		// is called by hand, and the second run delivers what that call starts or posts.
		phone.app.stopService(new Intent(phone.app, dropped));
		phone.run();
		((ServiceConnection) ReflectionHelpers.getField(survivor, "sc"))
				.onServiceDisconnected(new ComponentName(phone.app, dropped));
		phone.run();
	}

	@Test
	public void servicesLinkAndRelinkWhenTheOtherDrops() throws Exception {
		phone.launch();
		MainPopWind pop = (MainPopWind) phone.services.get(MainPopWind.class);
		BindService bind = (BindService) phone.services.get(BindService.class);
		// Each service holds the other's interface: live answers alive from BindService and pop
		// alive from MainPopWind.
		assertEquals("alive", ((BindInterface) ReflectionHelpers.getField(pop, "bif")).live());
		assertEquals("pop alive", ((PopInterface) ReflectionHelpers.getField(bind, "pif")).live());

		drop(BindService.class, pop);
		BindService bind2 = (BindService) phone.services.get(BindService.class);
		// The pop's bif is now the binder of the new BindService instance, so the link was
		// rebuilt.
		assertSame(bind2.onBind(null), ReflectionHelpers.getField(pop, "bif"));

		drop(MainPopWind.class, bind2);
		MainPopWind pop2 = (MainPopWind) phone.services.get(MainPopWind.class);
		assertSame(pop2.onBind(null), ReflectionHelpers.getField(bind2, "pif"));
		// The dropped MainPopWind removed its window and the new one added one, so one window
		// remains.
		assertEquals(1, phone.windows().size());
	}

	@Test
	public void destroySwitchesTorchOffAndRemovesWindow() {
		phone.launch();
		longPress();
		Camera camera = camera();
		// Stopping the service while lit switches the torch off, releases the camera and removes
		// the overlay.
		phone.app.stopService(new Intent(phone.app, MainPopWind.class));
		phone.run();
		assertOffAndReleased(camera);
		assertTrue(phone.windows().isEmpty());
	}
}
