/*
 * Starts MainActivity repeatedly under Robolectric to check the launch count kept in the apprater
 * preferences, the rating prompt that appears only on the fifth launch and opens the store page,
 * and when showAdIfDue uses up the interstitial ad and loads another. Each test begins from a
 * count of zero, which the first assertion of the prompt test relies on.
 */
package fr.evnodor.calculsoldes;

import static fr.evnodor.calculsoldes.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launch count that AppRater keeps, its rating prompt and the interstitial ad it unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * Reads the counter under the same preferences name and key AppRater writes, giving 0 when
	 * nothing has been stored yet.
	 */
	static long launches(MainActivity activity) {
		return activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0);
	}

	@Test
	public void ratingPromptShowsOnTheDueLaunchOnly() {
		// Launches one to four each raise the count by one and show no dialog, because the prompt
		// is due only when the count equals 5 exactly.
		for (int launch = 1; launch < 5; launch++) {
			assertEquals(launch, launches(start()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		MainActivity activity = start();
		assertEquals(5, launches(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Noter l'application", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog passes the button click to its listener through a message, so the main looper
		// is idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=fr.evnodor.calculsoldes", store.getDataString());

		assertEquals(6, launches(start()));
		// The sixth start still counts but builds no new dialog, so the latest one is still the
		// fifth launch's prompt.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void interstitialWaitsForTheSecondLaunchThenShowsAfterTwelveCalls() {
		MainActivity first = start();
		// On the first launch the ad is used up, and showAdIfDue must not load another.
		InterstitialAd ad = ReflectionHelpers.getField(first, "interstitialAd");
		ad.show();
		first.showAdIfDue();
		assertFalse(ad.isLoaded());

		MainActivity activity = start();
		ad = ReflectionHelpers.getField(activity, "interstitialAd");
		// The counter is forced to 0 so the first eleven calls are predictable: each one reloads
		// the used ad and raises the counter by one.
		ReflectionHelpers.setField(activity, "adCounter", 0);
		ad.show();
		for (int call = 1; call < 12; call++) {
			activity.showAdIfDue();
			assertTrue(ad.isLoaded());
			assertEquals(call, (int) ReflectionHelpers.<Integer>getField(activity, "adCounter"));
		}
		// From the twelfth counted call on, each call has a 1 in 20 chance to show the ad.
		for (int call = 12; call < 2000 && ad.isLoaded(); call++) {
			activity.showAdIfDue();
		}
		assertFalse(ad.isLoaded());
		// Showing the ad resets the counter to 0, and the very next call loads a fresh ad.
		assertEquals(0, (int) ReflectionHelpers.<Integer>getField(activity, "adCounter"));
		activity.showAdIfDue();
		assertTrue(ad.isLoaded());
	}
}
