/*
 * Checks that the add menu item stores the calculator's amounts in ItemRegistry under the labels
 * Achat 0, Achat 1 and so on, that the badge shows the count and opens ListeActivity, and that a
 * grouped price is read back at its full value in both US and French locales. The registry is a
 * static list that outlives any activity, so it is emptied before each test.
 */
package fr.evnodor.calculsoldes;

import static fr.evnodor.calculsoldes.MainActivityTest.click;
import static fr.evnodor.calculsoldes.MainActivityTest.start;
import static fr.evnodor.calculsoldes.MainActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Adding the result to the purchase list from MainActivity's menu, and the list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {

	@Before
	public void emptyTheList() {
		ItemRegistry.items.clear();
	}

	static void add(MainActivity activity) {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.btnAddLigne));
	}

	static String badge(MainActivity activity) {
		// The badge is the action view of the badge menu item, and the count is in its hotlist_hot
		// text.
		View badge = shadowOf(activity).getOptionsMenu().findItem(R.id.badge).getActionView();
		return ((TextView) badge.findViewById(R.id.hotlist_hot)).getText().toString();
	}

	/**
	 * Amounts are floats, so they are compared within 0.001.
	 */
	static void assertItem(String label, float initial, float discount1, float discount2, float tax, float total,
			SaleItem item) {
		assertEquals(label, item.label);
		assertEquals(initial, item.initialPrice, 0.001);
		assertEquals(discount1, item.discount1, 0.001);
		assertEquals(discount2, item.discount2, 0.001);
		assertEquals(tax, item.tax, 0.001);
		assertEquals(total, item.finalPrice, 0.001);
	}

	@Test
	public void addAppendsTheResultAndCountsIt() {
		MainActivity activity = start();
		type(activity, R.id.inputPrixInitial, "100");
		click(activity, R.id.btnPct_1_20);
		click(activity, R.id.btnPct_Taxe_2);
		assertEquals("88.00", MainActivityTest.text(activity, R.id.inputPrixFinal));
		add(activity);
		assertEquals(1, ItemRegistry.items.size());
		// 100 less 20 percent is 80, and the 10 percent tax on 80 adds 8, giving 88. Each field is
		// stored as an amount, not a rate.
		assertItem("Achat 0", 100, 20, 0, 8, 88, ItemRegistry.items.get(0));
		assertEquals("1", badge(activity));
		add(activity);
		assertEquals("Achat 1", ItemRegistry.items.get(1).label);
		assertEquals("2", badge(activity));

		// After refresh the form is empty, and adding leaves the list at two, so an empty result
		// is not appended.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		add(activity);
		assertEquals(2, ItemRegistry.items.size());
	}

	@Test
	public void badgeOpensTheListOfPurchases() {
		// Items are added before the start, so the badge and the list show them without going
		// through the menu.
		ItemRegistry.items.add(new SaleItem("Achat 0", 100, 20, 0, 8, 88));
		ItemRegistry.items.add(new SaleItem("Achat 1", 1234, 0, 0, 0, 1234));
		MainActivity activity = start();
		shadowOf(activity).getOptionsMenu().findItem(R.id.badge).getActionView().performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListeActivity.class.getName(), started.getComponent().getClassName());

		// The list screen is built from the same intent the badge started.
		ListView list = Robolectric.buildActivity(ListeActivity.class, started).setup().get().getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Achat 0 : 100.00 - 20.00 - 0.00 + 8.00 = 88.00",
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("Achat 1 : 1234.00 - 0.00 - 0.00 + 0.00 = 1234.00",
				((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
	}

	@Test
	public void groupedAmountsAreReadBackWhole() {
		// The default locale is shared by the whole JVM, so it is restored in finally even when an
		// assertion fails.
		Locale before = Locale.getDefault();
		try {
			for (Locale locale : new Locale[] { Locale.US, Locale.FRANCE }) {
				Locale.setDefault(locale);
				ItemRegistry.items.clear();
				MainActivity activity = start();
				// 1234 is shown with the locale's grouping separator, yet the stored price must be
				// 1234, with 10 percent giving 123.4 off and 1110.6 left.
				type(activity, R.id.inputPrixInitial, "1234");
				click(activity, R.id.btnPct_1_10);
				add(activity);
				assertItem("Achat 0", 1234, 123.4f, 0, 0, 1110.6f, ItemRegistry.items.get(0));
			}
		} finally {
			Locale.setDefault(before);
		}
	}
}
