/*
 * Runs the app once through Phone and prints what shows: the main screen's view tree, each overlay
 * window with its size and views, and what live answers from each service's link to the other.
 */
package com.jalvotix.ledfree;

import android.app.Service;
import android.os.IInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The start: runs the app on the phone and prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		MainApplication activity = phone.launch();
		System.out.println("Main screen:");
		print(activity.findViewById(android.R.id.content), "  ");
		phone.windows().forEach((window, lp) -> {
			System.out.println("Overlay window " + lp.width + "x" + lp.height + ":");
			print(window, "  ");
		});
		for (Service s : phone.services.values()) {
			// MainPopWind holds the other's interface in bif and every other service in pif; live
			// is called by reflection.
			IInterface other = ReflectionHelpers.getField(s, s instanceof MainPopWind ? "bif" : "pif");
			System.out.println(s.getClass().getSimpleName() + " linked, the other says: "
					+ ReflectionHelpers.callInstanceMethod(other, "live"));
		}
	}

	private static void print(View v, String indent) {
		// Views without an id print no name; TextViews, AdView among them, also print their text.
		String id = v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			// Children print depth first, each level indented two more spaces.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
