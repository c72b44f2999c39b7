/*
 * Starts MainActivity under Robolectric and drives it as a user would, typing through setText,
 * clicking buttons and menu items and pressing back, then checks the texts, visibility, button
 * backgrounds and the rates saved in the datas preferences. The static helpers are also used by
 * the other two test classes. Amounts are expected with two decimals, and each tax rate is stored
 * as a float under tax1 to tax4.
 */
package fr.evnodor.calculsoldes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calculator screen, driven as a user would through MainActivity started by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Resource ids of the first discount row's twenty buttons, 0 to 95 percent in steps of 5, so a
	 * test can check that they all hide or show together.
	 */
	static final int[] PCT_1 = { R.id.btnPct_1_0, R.id.btnPct_1_5, R.id.btnPct_1_10, R.id.btnPct_1_15,
			R.id.btnPct_1_20, R.id.btnPct_1_25, R.id.btnPct_1_30, R.id.btnPct_1_35, R.id.btnPct_1_40,
			R.id.btnPct_1_45, R.id.btnPct_1_50, R.id.btnPct_1_55, R.id.btnPct_1_60, R.id.btnPct_1_65,
			R.id.btnPct_1_70, R.id.btnPct_1_75, R.id.btnPct_1_80, R.id.btnPct_1_85, R.id.btnPct_1_90,
			R.id.btnPct_1_95 };
	/**
	 * The same twenty percentages for the second discount row.
	 */
	static final int[] PCT_2 = { R.id.btnPct_2_0, R.id.btnPct_2_5, R.id.btnPct_2_10, R.id.btnPct_2_15,
			R.id.btnPct_2_20, R.id.btnPct_2_25, R.id.btnPct_2_30, R.id.btnPct_2_35, R.id.btnPct_2_40,
			R.id.btnPct_2_45, R.id.btnPct_2_50, R.id.btnPct_2_55, R.id.btnPct_2_60, R.id.btnPct_2_65,
			R.id.btnPct_2_70, R.id.btnPct_2_75, R.id.btnPct_2_80, R.id.btnPct_2_85, R.id.btnPct_2_90,
			R.id.btnPct_2_95 };

	/**
	 * Runs the full lifecycle through resume, so each call counts as one more launch for AppRater
	 * and reads the saved rates again.
	 */
	static MainActivity start() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Works for any TextView, including the EditText fields and the Buttons whose labels are
	 * checked.
	 */
	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * setText fires the field's text watchers as typing would, so the results are recomputed
	 * before the next assertion.
	 */
	static void type(MainActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(MainActivity activity, int id) {
		// performClick returns false when no click listener is set, so a button left unwired fails
		// here and not later.
		assertTrue(activity.findViewById(id).performClick());
	}

	static boolean shown(MainActivity activity, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int background(MainActivity activity, int id) {
		// Gives the drawable resource a background was created from, which is how selected and
		// plain buttons are told apart.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Walks the tree depth first and collects the view itself and every descendant of the given
	 * type into found, in layout order, so index 0 is the first such view in the tree.
	 */
	static <T extends View> List<T> viewsOf(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				viewsOf(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	@Test
	public void startSavesDefaultTaxesSelectsZeroAndAddsBanner() {
		MainActivity activity = start();
		SharedPreferences prefs = activity.getSharedPreferences("datas", Context.MODE_PRIVATE);
		assertEquals(4f, prefs.getFloat("tax1", -1), 0);
		assertEquals(10f, prefs.getFloat("tax2", -1), 0);
		assertEquals(15f, prefs.getFloat("tax3", -1), 0);
		assertEquals(0f, prefs.getFloat("tax4", -1), 0);
		assertEquals("4%", text(activity, R.id.btnPct_Taxe_1));
		assertEquals("10%", text(activity, R.id.btnPct_Taxe_2));
		assertEquals("15%", text(activity, R.id.btnPct_Taxe_3));
		assertFalse(shown(activity, R.id.btnPct_Taxe_4));
		assertEquals(R.drawable.boutonrondgrisselected, background(activity, R.id.btnPct_1_0));
		assertEquals(R.drawable.boutonrondgrisselected, background(activity, R.id.btnPct_2_0));
		assertEquals(R.drawable.boutonrondgrisselected, background(activity, R.id.btnPct_Taxe_0));
		assertEquals(R.drawable.boutonrondvert, background(activity, R.id.btnPct_1_5));
		// The banner slot must hold the ad view as its first child.
		assertTrue(((ViewGroup) activity.findViewById(R.id.bandeau_pub)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void initialPriceIsGroupedAsTyped() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "1234");
		assertEquals("1,234", text(activity, R.id.inputPrixInitial));
		type(activity, R.id.inputPrixInitial, "12.");
		assertEquals("12.", text(activity, R.id.inputPrixInitial));
		type(activity, R.id.inputPrixInitial, "12.30");
		assertEquals("12.30", text(activity, R.id.inputPrixInitial));
	}

	@Test
	public void firstDiscountButtonTakesItsPercentOffAndIsSelected() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "100");
		assertFalse(shown(activity, R.id.xRemise1));
		// 20 percent of 100 is 20.00 off, leaving 80.00. A price below 1000 is not regrouped, so
		// the field still reads 100.
		click(activity, R.id.btnPct_1_20);
		assertEquals("100", text(activity, R.id.inputPrixInitial));
		assertEquals("20.00", text(activity, R.id.inputReductionEuro));
		assertEquals("80.00", text(activity, R.id.inputPrixFinal));
		assertTrue(shown(activity, R.id.xRemise1));
		assertTrue(shown(activity, R.id.xPrixFinal));
		assertEquals(R.drawable.boutonrondvertselected, background(activity, R.id.btnPct_1_20));
		// Selecting 20 turns the 0 button back to plain grey, so only one button per row is
		// selected.
		assertEquals(R.drawable.boutonrondgris, background(activity, R.id.btnPct_1_0));
		assertEquals(activity.getResources().getColor(R.color.textVert),
				((TextView) activity.findViewById(R.id.inputReductionEuro)).getCurrentTextColor());
	}

	@Test
	public void secondDiscountAppliesToTheReducedPrice() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "100");
		click(activity, R.id.btnPct_1_20);
		// The second discount is taken from the reduced price: 10 percent of 80 is 8.00, leaving
		// 72.00, not 70.
		click(activity, R.id.btnPct_2_10);
		assertEquals("8.00", text(activity, R.id.inputReductionEuro_2));
		assertEquals("72.00", text(activity, R.id.inputPrixFinal));
		assertTrue(shown(activity, R.id.xRemise2));
	}

	@Test
	public void typedPercentReplacesTheButtonsUntilPressedAgain() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "200");
		int[][] buttons = { PCT_1, PCT_2 };
		int[] ajust = { R.id.btnPct_1_ajust, R.id.btnPct_2_ajust };
		int[] percent = { R.id.inputReductionPourcentage, R.id.inputReductionPourcentage_2 };
		int[] amount = { R.id.inputReductionEuro, R.id.inputReductionEuro_2 };
		for (int n = 0; n < 2; n++) {
			click(activity, ajust[n]);
			for (int id : buttons[n]) {
				assertFalse(shown(activity, id));
			}
			assertTrue(shown(activity, percent[n]));
			type(activity, percent[n], "12.5");
			assertEquals("25.00", text(activity, amount[n]));
			assertEquals("175.00", text(activity, R.id.inputPrixFinal));

			click(activity, ajust[n]);
			for (int id : buttons[n]) {
				assertTrue(shown(activity, id));
			}
			assertFalse(shown(activity, percent[n]));
			assertEquals("0", text(activity, percent[n]));
			assertEquals("200.00", text(activity, R.id.inputPrixFinal));
		}
	}

	@Test
	public void taxButtonAddsTheTaxAndZeroRemovesIt() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "72");
		// The tax is added to the price after discounts: 10 percent of 72 is 7.20, giving 79.20.
		// The 0 button removes it, hides its sign and deselects button 2.
		click(activity, R.id.btnPct_Taxe_2);
		assertEquals("7.20", text(activity, R.id.inputTaxe));
		assertEquals("79.20", text(activity, R.id.inputPrixFinal));
		assertTrue(shown(activity, R.id.xTaxe));
		assertEquals(R.drawable.boutonrondgrisselected, background(activity, R.id.btnPct_Taxe_2));

		click(activity, R.id.btnPct_Taxe_0);
		assertEquals("72.00", text(activity, R.id.inputPrixFinal));
		assertFalse(shown(activity, R.id.xTaxe));
		assertEquals(R.drawable.boutonrondgris, background(activity, R.id.btnPct_Taxe_2));
	}

	@Test
	public void taxDialogSavesTheRates() {
		MainActivity activity = start();
		// The ajust button in the tax row opens a dialog with one field per rate, filled with the
		// saved float, so 4 shows as 4.0.
		click(activity, R.id.btnPct_Taxe_ajust);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		List<EditText> inputs = viewsOf(content, EditText.class, new ArrayList<EditText>());
		assertEquals(4, inputs.size());
		assertEquals("4.0", inputs.get(0).getText().toString());
		inputs.get(0).setText("5.5");
		// A lone decimal point is saved as 0, like an emptied field.
		inputs.get(2).setText(".");
		// An emptied field is also saved as 0, so the fourth button stays hidden.
		inputs.get(3).setText("");
		List<Button> buttons = viewsOf(content, Button.class, new ArrayList<Button>());
		// The first Button found in the dialog's tree is the save button, which closes the dialog
		// once the rates are stored.
		assertEquals("Enregistrer", buttons.get(0).getText().toString());
		buttons.get(0).performClick();

		assertFalse(dialog.isShowing());
		assertEquals("5.5%", text(activity, R.id.btnPct_Taxe_1));
		assertFalse(shown(activity, R.id.btnPct_Taxe_3));
		assertFalse(shown(activity, R.id.btnPct_Taxe_4));
		SharedPreferences prefs = activity.getSharedPreferences("datas", Context.MODE_PRIVATE);
		assertEquals(5.5f, prefs.getFloat("tax1", -1), 0);
		assertEquals(0f, prefs.getFloat("tax3", -1), 0);
		assertEquals(0f, prefs.getFloat("tax4", -1), 0);
		// The saved rate survives a new start.
		assertEquals("5.5%", text(start(), R.id.btnPct_Taxe_1));
	}

	/**
	 * Expected state of a cleared form: empty price and result, both percent fields back to 0,
	 * both minus signs hidden, and each discount row with only its 0 button selected.
	 */
	static void assertCleared(MainActivity activity) {
		assertEquals("", text(activity, R.id.inputPrixInitial));
		assertEquals("", text(activity, R.id.inputPrixFinal));
		assertEquals("0", text(activity, R.id.inputReductionPourcentage));
		assertEquals("0", text(activity, R.id.inputReductionPourcentage_2));
		assertFalse(shown(activity, R.id.xRemise1));
		assertFalse(shown(activity, R.id.xRemise2));
		assertEquals(R.drawable.boutonrondgrisselected, background(activity, R.id.btnPct_1_0));
		assertEquals(R.drawable.boutonrondvert, background(activity, R.id.btnPct_1_20));
		assertEquals(R.drawable.boutonrondgrisselected, background(activity, R.id.btnPct_2_0));
	}

	@Test
	public void refreshAndRestartClearTheForm() {
		// The controller is kept so the same instance can be taken through stop and restart.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		type(activity, R.id.inputPrixInitial, "100");
		click(activity, R.id.btnPct_1_20);
		click(activity, R.id.btnPct_2_10);
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
		assertCleared(activity);

		type(activity, R.id.inputPrixInitial, "100");
		click(activity, R.id.btnPct_1_20);
		click(activity, R.id.btnPct_2_10);
		// Coming back from a stop clears the form just as refresh does.
		controller.pause().stop().restart().resume();
		assertCleared(activity);
	}

	@Test
	public void backClearsAFilledFormElseAsksToQuit() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "100");
		click(activity, R.id.btnPct_1_20);
		// On a filled form, back only clears it: the key is consumed, no dialog opens and the
		// activity keeps running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertCleared(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());

		// On an empty form, back asks before quitting, and choosing No leaves the activity
		// running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quitter", shadowOf(dialog).getTitle().toString());
		assertEquals("Voulez-vous quitter l'application ?", shadowOf(dialog).getMessage().toString());
		assertEquals("Oui", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Non", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unparseableInputKeepsThePreviousResults() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "100");
		click(activity, R.id.btnPct_1_20);
		// A lone "." is no price: the last results stay, and the price is still watched.
		type(activity, R.id.inputPrixInitial, ".");
		assertEquals(".", text(activity, R.id.inputPrixInitial));
		assertEquals("80.00", text(activity, R.id.inputPrixFinal));
		type(activity, R.id.inputPrixInitial, "50");
		assertEquals("40.00", text(activity, R.id.inputPrixFinal));
		// A typed percent that does not parse leaves the amounts as they were.
		click(activity, R.id.btnPct_1_ajust);
		// A comma does not parse, so the 20 percent chosen by button still applies: 20 percent of
		// 50 is 10.00, leaving 40.00.
		type(activity, R.id.inputReductionPourcentage, "1,5");
		assertEquals("10.00", text(activity, R.id.inputReductionEuro));
		assertEquals("40.00", text(activity, R.id.inputPrixFinal));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void onAPhoneEveryButtonScrollsIntoViewAndTheReceiptShowsItsSigns() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "250");
		click(activity, R.id.btnPct_1_30);
		click(activity, R.id.btnPct_2_10);
		// Each receipt row holds its sign in its first child. The plus row stays hidden because no
		// tax is chosen.
		int[] rows = { R.id.xMoins1, R.id.xMoins2, R.id.xPlus1, R.id.xEgale1 };
		String[] signs = { "-", "-", "+", "=" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(signs[i], ((TextView) ((ViewGroup) activity.findViewById(rows[i])).getChildAt(0)).getText());
		}
		assertTrue(shown(activity, R.id.xMoins2));
		assertFalse(shown(activity, R.id.xPlus1));
		assertTrue(shown(activity, R.id.xEgale1));

		// Each button can be scrolled fully between the action bar and the shadow above the banner.
		View decor = activity.getWindow().getDecorView();
		int[] content = new int[2];
		int[] shadow = new int[2];
		int[] at = new int[2];
		// The top of the content area, below the action bar, is the upper edge of the visible
		// window.
		activity.findViewById(android.R.id.content).getLocationInWindow(content);
		for (Button button : viewsOf(decor, Button.class, new ArrayList<Button>())) {
			if (button.isShown()) {
				// Asks the scrolling parents to bring the whole button into view at once, then
				// idles so the scroll is applied before positions are read.
				button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
				shadowOf(Looper.getMainLooper()).idle();
				activity.findViewById(R.id.bloc_ombre).getLocationInWindow(shadow);
				button.getLocationInWindow(at);
				// The visible window ends at the top of the shadow block, or at the bottom of the
				// screen if the shadow lies lower.
				Rect window = new Rect(0, content[1], decor.getWidth(), Math.min(shadow[1], decor.getHeight()));
				assertTrue(button.getText() + " at " + at[1], window.contains(
						new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight())));
			}
		}
	}
}
