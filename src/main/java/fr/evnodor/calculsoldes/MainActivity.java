/*
 * Turns a typed price into a sale breakdown: up to two percentage discounts applied one after the
 * other, then a tax on what remains, with each amount and the final price shown in the default
 * locale's number format. Every change to the price, either discount percent or the tax percent
 * goes through the TextWatcher callback afterTextChanged. That callback first reformats the price
 * field with grouping marks, then recomputes every amount and which rows are visible. The preset
 * buttons only write a percent into a watched field, so they reach the result by the same path.
 * Tax rates live in the "datas" preferences: initTaxDefaults seeds them, showTaxDialog edits them
 * and updateTaxLabels copies them onto the tax buttons. A menu action appends the current
 * breakdown to ItemRegistry.items and a running total, and showAdIfDue runs after each
 * recalculation and on resume.
 */
package fr.evnodor.calculsoldes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Random;

/**
 * Single-screen activity that is also the TextWatcher for the price, both discount-percent fields
 * and the tax-percent field, so one callback recomputes the whole breakdown whatever changed.
 */
public class MainActivity extends Activity implements TextWatcher {
	/**
	 * Preset buttons for the first discount, one per multiple of 5 from 0 to 95; each click writes
	 * its value into discountPercent1, and togglePct1Panel shows or hides all of them together.
	 */
	private Button btnPct1_0;
	private Button btnPct1_5;
	private Button btnPct1_10;
	private Button btnPct1_15;
	private Button btnPct1_20;
	private Button btnPct1_25;
	private Button btnPct1_30;
	private Button btnPct1_35;
	private Button btnPct1_40;
	private Button btnPct1_45;
	private Button btnPct1_50;
	private Button btnPct1_55;
	private Button btnPct1_60;
	private Button btnPct1_65;
	private Button btnPct1_70;
	private Button btnPct1_75;
	private Button btnPct1_80;
	private Button btnPct1_85;
	private Button btnPct1_90;
	private Button btnPct1_95;

	/**
	 * The same twenty presets for the second discount; they write into discountPercent2 and
	 * togglePct2Panel shows or hides them.
	 */
	private Button btnPct2_0;
	private Button btnPct2_5;
	private Button btnPct2_10;
	private Button btnPct2_15;
	private Button btnPct2_20;
	private Button btnPct2_25;
	private Button btnPct2_30;
	private Button btnPct2_35;
	private Button btnPct2_40;
	private Button btnPct2_45;
	private Button btnPct2_50;
	private Button btnPct2_55;
	private Button btnPct2_60;
	private Button btnPct2_65;
	private Button btnPct2_70;
	private Button btnPct2_75;
	private Button btnPct2_80;
	private Button btnPct2_85;
	private Button btnPct2_90;
	private Button btnPct2_95;

	/**
	 * Each of these switches between its preset panel and the free percent field.
	 */
	private Button btnPct1Ajust;
	private Button btnPct2Ajust;
	private LinearLayout pct1Line;

	/**
	 * btnPctTaxe0 sets the tax to 0, btnPctTaxe1 to btnPctTaxe4 copy the saved rates tax1 to tax4,
	 * and btnPctTaxeAjust opens showTaxDialog.
	 */
	private Button btnPctTaxeAjust;
	private Button btnPctTaxe0;
	private Button btnPctTaxe1;
	private Button btnPctTaxe2;
	private Button btnPctTaxe3;
	private Button btnPctTaxe4;

	/**
	 * Sum of the final prices added through the menu action since this instance was created; this
	 * class keeps it only in memory.
	 */
	private float total = 0;
	private float[] values = new float[10];// table to store values

	private LinearLayout pct1Block;
	private LinearLayout pct2Block;
	private LinearLayout taxBlock;
	private LinearLayout comment1;
	private LinearLayout comment2;
	private LinearLayout topRow;
	private LinearLayout shadowBlock;

	private LinearLayout discountRow1;
	private LinearLayout discountRow2;
	private LinearLayout taxRow;
	private LinearLayout initialRow;
	private LinearLayout finalRow;
	private LinearLayout minusRow1;
	private LinearLayout minusRow2;
	private LinearLayout plusRow;
	private LinearLayout equalRow;

	private EditText initialPrice;
	private EditText finalPrice;
	private EditText discountPercent1;
	private EditText discountPercent2;
	private EditText discountEuro1;
	private EditText discountEuro2;
	private EditText taxPercent;
	private EditText taxAmount;
	private TextView pctLabel1;
	private TextView pctLabel2;
	private TextView pctText1;
	private TextView pctText2;

	/**
	 * Counts the showAdIfDue calls that passed the launch and keyboard checks since the last
	 * interstitial was shown; it is boxed, so onCreate must set it before showAdIfDue unboxes it
	 * to increment it.
	 */
	private Integer adCounter;
	/**
	 * Created and first loaded at the end of onCreate; it stays null if that block throws before
	 * the assignment, which is why showAdIfDue checks for null.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Both ids are chosen in onCreate before the ads are built, and they are read only there.
	 */
	private String interstitialAdUnitId = "";
	private String bannerAdUnitId = "";

	/**
	 * Reassigned each time the options menu is inflated.
	 */
	TextView badgeView;
	/**
	 * Static, so every instance shares it; it is copied into badgeView each time the menu is
	 * inflated, and this class only reads it.
	 */
	static int badgeCount = 0;

	/**
	 * Resets the calculation to an empty price with both discounts at 0, then puts the cursor and
	 * keyboard on the price field; the tax choice held in taxPercent is left unchanged. Called
	 * from onStart and from the refresh menu action.
	 */
	private void clearAll() {
		initialPrice.setText("");
		discountEuro1.setText("");
		discountEuro2.setText("");
		finalPrice.setText("");
		taxAmount.setText("");
		resetPct1Buttons();
		resetPct2Buttons();

		// resetPct1Buttons and resetPct2Buttons paint the 0 buttons as unselected, so the selected
		// grey look has to be applied after them.
		btnPct1_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
		btnPct2_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));

		// The keyboard is shown last because both reset methods hide it, and calling them after
		// this would leave it closed. The resets also cleared the price field's focus, so
		// requestFocus fires its focus listener, which empties the field once more.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initialPrice.setFocusableInTouchMode(true);
		initialPrice.requestFocus();
		mgr.showSoftInput(initialPrice, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Show the ad if needed
	 */
	public void showAdIfDue() {
		// Gates the interstitial. It reads launch_count from the "apprater" preferences and does
		// nothing before the second launch, and nothing while the keyboard is taking text.
		// Otherwise it advances adCounter, makes sure an interstitial is loading, and shows one
		// only when the counter has reached 12 and a 1-in-20 draw hits. After 12 qualifying calls,
		// each further call has a 5% chance.
		SharedPreferences prefs = this.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		long launchCount = prefs.getLong("launch_count", 0);

		Log.d("PUB launch_count ", String.valueOf(launchCount));
		if (launchCount >= 2) {
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// While the input method reports that it is accepting text, as during typing, the call
			// does nothing and adCounter does not advance.
			if (keyboard.isAcceptingText() == false) {
				adCounter++;
				Random ran = new Random();
				// nextInt(20) gives 0 to 19, so pubZone runs from 1 to 20 and equals 12 with a
				// probability of 1/20.
				int pubZone = 1 + ran.nextInt(20);
				// A new request goes out whenever no ad is loaded, so an ad shown and used up
				// earlier is replaced before the next chance to show.
				if (interstitialAd != null && !interstitialAd.isLoaded()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
				// Both conditions must hold: at a counter of 11 nothing shows whatever the draw,
				// and from 12 on only a draw of 12 shows. The counter keeps growing past 12 until
				// that happens.
				if (adCounter >= 12 && pubZone == 12) {
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						interstitialAd.show();
						// The counter is reset only after a show, so the next interstitial again
						// needs at least 12 qualifying calls.
						adCounter = 0;
					}
				}
			}
		}
	}

	/**
	 *
	 * @param context
	 *            MainActivity
	 * @param prefs
	 *            datas preferences
	 * @param edit
	 *            prefs.edit
	 */
	public void showTaxDialog(Context context, final SharedPreferences prefs, final SharedPreferences.Editor edit) {
		// Builds a dialog in code with four rows, one per saved tax rate, each holding a label, a
		// decimal input prefilled from prefs and a percent sign, and ends with a save button.
		// Saving writes the four values back through edit, commits, refreshes the tax buttons
		// through updateTaxLabels and closes the dialog. Closing the dialog any other way saves
		// nothing.
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.tax));
		final LinearLayout taxDialogLayout = new LinearLayout(context);
		taxDialogLayout.setOrientation(LinearLayout.VERTICAL);

		// -----------------------
		// SIZING BASED ON WINDOW
		// -----------------------

		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth(); // deprecated
		// Each width is a number of tenths of the screen width, and the tenth is taken first. For
		// 1080 px the label gets 540, the input 216 and the percent sign 108, which together use 8
		// of the 10 tenths.
		int labelWidth = (width / 10) * 5;
		int inputWidth = (width / 10) * 2;
		int pctSignWidth = (width / 10) * 1;

		LinearLayout taxDialogLayout1 = new LinearLayout(context);
		taxDialogLayout1.setOrientation(LinearLayout.HORIZONTAL);
		final TextView taxInfo1 = new TextView(context); // TAXE 1
		taxInfo1.setText(context.getString(R.string.tax) + " " + "1");
		taxInfo1.setWidth(labelWidth);
		taxInfo1.setPadding(25, 10, 25, 10);
		taxDialogLayout1.addView(taxInfo1);
		final EditText input1 = new EditText(context);
		input1.setWidth(inputWidth);
		// The stored float is shown through String.valueOf, so a rate of 4 appears as "4.0" and
		// 5.5 as "5.5".
		float savedTax1 = prefs.getFloat("tax1", 0);
		String savedTax1Numeric = String.valueOf(savedTax1);
		input1.setText(savedTax1Numeric);
		// Number input with the decimal flag accepts digits and a decimal point only, so the save
		// handler below guards only against an empty field or a lone point before parsing.
		input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		taxDialogLayout1.addView(input1);
		TextView taxPct1Label = new TextView(context); // LABEL POUR %
		taxPct1Label.setText("%");
		taxPct1Label.setWidth(pctSignWidth);
		taxDialogLayout1.addView(taxPct1Label);
		taxDialogLayout.addView(taxDialogLayout1);

		// -----------------------------
		// TAX 2
		// -----------------------------
		LinearLayout taxDialogLayout2 = new LinearLayout(context);
		taxDialogLayout2.setOrientation(LinearLayout.HORIZONTAL);
		final TextView taxInfo2 = new TextView(context);
		taxInfo2.setText(context.getString(R.string.tax) + " " + "2");
		taxInfo2.setWidth(labelWidth);
		taxInfo2.setPadding(25, 10, 25, 10);
		taxDialogLayout2.addView(taxInfo2);
		final EditText input2 = new EditText(context);
		input2.setWidth(inputWidth);
		float savedTax2 = prefs.getFloat("tax2", 0);
		String savedTax2Numeric = String.valueOf(savedTax2);
		input2.setText(savedTax2Numeric);
		input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		taxDialogLayout2.addView(input2);
		TextView taxPct2Label = new TextView(context);
		taxPct2Label.setText("%");
		taxPct2Label.setWidth(pctSignWidth);
		taxDialogLayout2.addView(taxPct2Label);
		taxDialogLayout.addView(taxDialogLayout2);

		// -----------------------------
		// TAX 3
		// -----------------------------
		LinearLayout taxDialogLayout3 = new LinearLayout(context);
		taxDialogLayout3.setOrientation(LinearLayout.HORIZONTAL);
		final TextView taxInfo3 = new TextView(context);
		taxInfo3.setText(context.getString(R.string.tax) + " " + "3");
		taxInfo3.setWidth(labelWidth);
		taxInfo3.setPadding(25, 10, 25, 10);
		taxDialogLayout3.addView(taxInfo3);
		final EditText input3 = new EditText(context);
		input3.setWidth(inputWidth);
		float savedTax3 = prefs.getFloat("tax3", 0);
		String savedTax3Numeric = String.valueOf(savedTax3);
		input3.setText(savedTax3Numeric);
		input3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		taxDialogLayout3.addView(input3);
		TextView taxPct3Label = new TextView(context);
		taxPct3Label.setText("%");
		taxPct3Label.setWidth(pctSignWidth);
		taxDialogLayout3.addView(taxPct3Label);
		taxDialogLayout.addView(taxDialogLayout3);

		// -----------------------------
		// TAX 4
		// -----------------------------
		LinearLayout taxDialogLayout4 = new LinearLayout(context);
		taxDialogLayout4.setOrientation(LinearLayout.HORIZONTAL);
		final TextView taxInfo4 = new TextView(context);
		taxInfo4.setText(context.getString(R.string.tax) + " " + "4");
		taxInfo4.setWidth(labelWidth);
		taxInfo4.setPadding(25, 10, 25, 10);
		taxDialogLayout4.addView(taxInfo4);
		final EditText input4 = new EditText(context);
		input4.setWidth(inputWidth);
		float savedTax4 = prefs.getFloat("tax4", 0);
		String savedTax4Numeric = String.valueOf(savedTax4);
		input4.setText(savedTax4Numeric);
		input4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		taxDialogLayout4.addView(input4);
		TextView taxPct4Label = new TextView(context);
		taxPct4Label.setText("%");
		taxPct4Label.setWidth(pctSignWidth);
		taxDialogLayout4.addView(taxPct4Label);
		taxDialogLayout.addView(taxDialogLayout4);

		// SAVE BUTTON
		Button btnSaveTax = new Button(context);
		btnSaveTax.setText(context.getString(R.string.enregistrer));

		// The save steps run only when an editor was passed in. updateTaxLabels and dismiss run in
		// either case, so with a null editor the dialog still closes and the buttons keep the
		// rates already saved.
		btnSaveTax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit != null) {

					// An emptied field, or one left with only the decimal point, is saved as 0,
					// and a zero rate hides its button in updateTaxLabels.
					if (input1.getText().toString().isEmpty() || input1.getText().toString().equals(".")) {
						input1.setText("0");
					}
					if (input2.getText().toString().isEmpty() || input2.getText().toString().equals(".")) {
						input2.setText("0");
					}
					if (input3.getText().toString().isEmpty() || input3.getText().toString().equals(".")) {
						input3.setText("0");
					}
					if (input4.getText().toString().isEmpty() || input4.getText().toString().equals(".")) {
						input4.setText("0");
					}

					// Float.parseFloat reads the point as the decimal separator whatever the
					// locale, which matches what the decimal input produces; "5.5" is stored as
					// 5.5f and updateTaxLabels later shows it as "5.5%".
					edit.putFloat("tax1", Float.parseFloat(input1.getText().toString()));
					edit.putFloat("tax2", Float.parseFloat(input2.getText().toString()));
					edit.putFloat("tax3", Float.parseFloat(input3.getText().toString()));
					edit.putFloat("tax4", Float.parseFloat(input4.getText().toString()));

					// The values are committed before updateTaxLabels reads them back from prefs.
					edit.commit();
				}
				// Refreshing the button labels does not touch taxPercent, so a rate that was
				// already picked keeps its old value in the calculation until a tax button is
				// pressed again.
				updateTaxLabels(prefs);
				dialog.dismiss();
			}
		});

		taxDialogLayout.addView(btnSaveTax);

		dialog.setContentView(taxDialogLayout);

		dialog.show();
	}

	/**
	 * Update labels displayed for tax rates according preferences.
	 *
	 * @param prefs
	 *            datas saved preferences.
	 */
	public void updateTaxLabels(SharedPreferences prefs) {
		// Writes each saved rate onto its button with at most two decimals and hides the buttons
		// whose rate is 0. The "#.##" pattern drops a trailing .0 and uses DecimalFormat's default
		// half-even rounding, so 4 shows as "4%", 5.5 as "5.5%" and 19.625 as "19.62%".
		DecimalFormat df = new DecimalFormat("#.##");

		float savedTax1 = prefs.getFloat("tax1", 0);
		btnPctTaxe1.setText(df.format(savedTax1) + "%");
		// A rate of exactly 0 hides its button, so setting a rate to 0 in the dialog removes that
		// choice; btnPctTaxe0 is not touched here.
		btnPctTaxe1.setVisibility((savedTax1 == 0 ? View.GONE : View.VISIBLE));
		float savedTax2 = prefs.getFloat("tax2", 0);
		btnPctTaxe2.setText(df.format(savedTax2) + "%");
		btnPctTaxe2.setVisibility((savedTax2 == 0 ? View.GONE : View.VISIBLE));
		float savedTax3 = prefs.getFloat("tax3", 0);
		btnPctTaxe3.setText(df.format(savedTax3) + "%");
		btnPctTaxe3.setVisibility((savedTax3 == 0 ? View.GONE : View.VISIBLE));
		float savedTax4 = prefs.getFloat("tax4", 0);
		btnPctTaxe4.setText(df.format(savedTax4) + "%");
		btnPctTaxe4.setVisibility((savedTax4 == 0 ? View.GONE : View.VISIBLE));
		// The free tax-percent field is hidden, so the tax rate comes from the buttons. Each
		// button writes its rate into this hidden field, and that write triggers afterTextChanged.
		taxPercent.setVisibility(View.GONE);
	}

	/**
	 * Default tax if none is saved in datas.
	 *
	 * @param prefs
	 * @param edit
	 */
	public void initTaxDefaults(final SharedPreferences prefs, final SharedPreferences.Editor edit) {
		// Seeds tax1 to tax4 with 4, 10, 15 and 0, but only for keys that are missing. A rate the
		// user saved, including 0, is therefore kept on later launches, and the tax4 button starts
		// hidden by updateTaxLabels.
		if (!prefs.contains("tax1")) {
			edit.putFloat("tax1", Float.parseFloat("4"));
		}
		if (!prefs.contains("tax2")) {
			edit.putFloat("tax2", Float.parseFloat("10"));
		}
		if (!prefs.contains("tax3")) {
			edit.putFloat("tax3", Float.parseFloat("15"));
		}
		if (!prefs.contains("tax4")) {
			edit.putFloat("tax4", Float.parseFloat("0"));
		}
		// Committed even when nothing was added; onCreate calls this before updateTaxLabels reads
		// the keys.
		edit.commit();
	}

	/*
	 * Les 3 méthodes suivantes sont obligatoires dans le cadre de l'interface TextWatcher : beforeTextChanged onTextChanged afterTextChanged
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Declanchée lorsqu'une modification est apportée au texte des EditText écoutés.
	 *
	 * @param s
	 *            TextEdit content
	 *
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Runs in two stages on every change to a watched field. The first stage acts only when
		// the change is in the price field: it strips the locale's separators, parses the number
		// and writes it back with grouping, with the listener detached so the rewrite does not
		// call back in. The second stage runs for any watched field. It reads the price and the
		// three percentages, computes discount 1, then discount 2 on the reduced price, then tax
		// on what remains, writes the amounts and shows only the non-zero rows. A parse failure in
		// the first stage skips the second stage, and one in the second stage leaves every amount
		// field with its earlier text.
		DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		char decimalSeparator = symbols.getDecimalSeparator();
		char thousandSeparator = symbols.getGroupingSeparator();
		String sepDecimal = Character.toString(decimalSeparator);
		String sepGroup = Character.toString(thousandSeparator);
		Log.d("sepDecimal ", sepDecimal);
		Log.d("sepGroup ", sepGroup);

		// Output format for every computed amount: grouping plus exactly two decimals in the
		// default locale's symbols, so 1234.5 becomes "1,234.50" in English.
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
		decimalFormat.applyPattern("#,###.00");

		try {
			// Reformat the initial price with grouping separators while typing
			if (initialPrice.getText().hashCode() == s.hashCode()) {

				// The enclosing hash comparison is how this callback tells a price change apart
				// from a percent change. An empty price is left alone, so the field can be
				// cleared.
				if (!initialPrice.getText().toString().isEmpty()) {
					// Detached before the setText below, because setText on a watched field calls
					// afterTextChanged again; it is attached again after the rewrite or in the
					// catch block.
					initialPrice.removeTextChangedListener(this);

					String originalString = s.toString();
					Log.d("class originalString 0", originalString);

					// A point typed last becomes the locale's decimal separator before grouping
					// marks are stripped. In a locale where the point groups thousands, such as
					// German, "1234." becomes "1234," and survives the next step instead of being
					// removed as a grouping mark.
					if (originalString.contains(".")
							&& originalString.lastIndexOf(".") == originalString.length() - 1) {
						originalString = originalString.replace(".", sepDecimal);
					}

					Log.d("class originalString 1", originalString);
					Log.d("class originalString 2", sepDecimal + sepGroup);
					// Removes grouping: "1,2345", left after typing a fifth digit, becomes
					// "12345", which is then regrouped as "12,345".
					originalString = originalString.replace(sepGroup, "");
					Log.d("class originalString 3", originalString);

					// Float.parseFloat reads only a point, so the locale's decimal separator is
					// turned into one; French "12,5" becomes "12.5".
					if (originalString.contains(sepDecimal)) {
						originalString = originalString.replace(sepDecimal, ".");
						Log.d("class originalString 4", originalString);

					}

					// Any non-breaking space left in the text, as used for grouping in French
					// formatting, is removed as well.
					originalString = originalString.replace("\u00A0", "");
					Log.d("class originalString 5", originalString);

					Log.d("class originalString 6", originalString);

					// A point with nothing after it is accepted, so "12345." reads as 12345. Text
					// that is still not a number, such as a lone separator, throws and goes to the
					// catch below.
					float typedPrice = Float.parseFloat(originalString);

					// Uses the default locale's symbols, so the pattern's comma and point come out
					// as that locale's grouping and decimal characters.
					DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
					// Keep as many decimals as typed so far (up to 3)
					String pattern = "#,###";
					// The pattern depends on how many digits follow the point. "12." uses
					// "#,###.", which keeps the bare point visible; "12.0" uses "#,###.0", so a
					// typed trailing zero is not dropped; "12.34" uses "#,###.00". Without this,
					// "12." would be rewritten as "12" and the point could never be typed.
					if (originalString.contains(".")
							&& originalString.lastIndexOf(".") == originalString.length() - 1) {
						pattern = "#,###.";
					}
					if (originalString.contains(".")
							&& originalString.lastIndexOf(".") == originalString.length() - 2) {
						pattern = "#,###.0";
					}
					if (originalString.contains(".")
							&& originalString.lastIndexOf(".") == originalString.length() - 3) {
						pattern = "#,###.00";
					}
					if (originalString.contains(".")
							&& originalString.lastIndexOf(".") == originalString.length() - 4) {
						pattern = "#,###.000";
					}

					Log.d("class before", originalString);
					formatter.applyPattern(pattern);
					Log.d("class after", originalString);
					// Formatting rounds to the pattern's decimals; 1234.5 with "#,###.0" gives
					// "1,234.5" in English and "1 234,5" in French.
					String formattedString = formatter.format(typedPrice);
					initialPrice.setText(formattedString);
					// Puts the cursor at the end of the rewritten text, where typing continues
					// after the new grouping marks.
					initialPrice.setSelection(initialPrice.getText().length());
					// Re-attached only here or in the catch block; if neither ran, later price
					// edits would no longer be reformatted or recomputed.
					initialPrice.addTextChangedListener(this);
				}

			}
		} catch (NumberFormatException e) {
			// Only the parse above can throw here, and it runs after the listener was detached, so
			// re-attaching restores it exactly once. Returning skips the recalculation and leaves
			// the earlier amounts on screen.
			Log.d("Error", e.toString());
			initialPrice.addTextChangedListener(this);
			return;
		}

		try {
			// Second stage, run for every watched field; each amount starts at 0, so an empty
			// field counts as 0.
			float taxEuro = 0;
			float discount1Amount = 0;
			float discount1percent = 0;

			float runningPrice = 0;
			float taxRate = 0;
			float discount2Amount = 0;

			// An empty price leaves runningPrice at 0, so every amount is 0 and all detail rows are
			// hidden.
			if (!initialPrice.getText().toString().isEmpty()) {
				// Read back through parseShownAmount because the price field now holds grouped,
				// locale-formatted text such as "1,234.5".
				runningPrice = parseShownAmount(initialPrice.getText().toString());
			}

			if (discountPercent1.getText().toString().isEmpty()) {
				discount1percent = 0;
			} else {
				// Percent fields hold plain numbers, typed or written by the preset buttons, so
				// they are parsed directly; a button's "20" gives 20.
				discount1percent = Float.parseFloat(discountPercent1.getText().toString());
			}

			// With a price of 100 and 20%, the first discount is 20, leaving 80.
			discount1Amount = (discount1percent * runningPrice) / 100;
			if (discount1Amount != 0) {
				runningPrice = runningPrice - discount1Amount;
			}

			// The discount row and its minus sign show only for a non-zero amount, which also
			// covers an empty price or a 0% choice.
			if (discount1Amount == 0) {
				discountRow1.setVisibility(View.GONE);
				minusRow1.setVisibility(View.GONE);
			} else {
				discountRow1.setVisibility(View.VISIBLE);
				minusRow1.setVisibility(View.VISIBLE);
			}

			// Second 2e Discount percent
			float discount2percent = 0;
			if (discountPercent2.getText().toString().isEmpty()) {
				discount2percent = 0;
			} else {
				discount2percent = Float.parseFloat(discountPercent2.getText().toString());
			}

			if (taxPercent.getText().toString().isEmpty()) {
				taxRate = 0;
			} else {
				// The tax buttons write String.valueOf of the saved float, such as "15.0", which
				// parses back to 15.
				taxRate = Float.parseFloat(taxPercent.getText().toString());
			}

			// Pourcentage 2 : Montant en euros
			discount2Amount = discount2percent * runningPrice / 100;
			// The second discount applies to the price left after the first, so discounts
			// compound: 100 with 20% and then 10% gives 80 and then 72, a total cut of 28 rather
			// than 30.
			runningPrice = runningPrice - discount2Amount;
			if (discount2Amount == 0) {
				discountRow2.setVisibility(View.GONE);
				minusRow2.setVisibility(View.GONE);
			} else {
				discountRow2.setVisibility(View.VISIBLE);
				minusRow2.setVisibility(View.VISIBLE);
			}

			// -----------------------------------------
			// Tax value calculation from amount
			// -----------------------------------------
			if (taxRate != 0) {
				// Tax is charged on the price after both discounts: 15% of 72 is 10.8, so the
				// final price becomes 82.8.
				taxEuro = taxRate * runningPrice / 100;
			}

			if (taxEuro == 0) {
				taxRow.setVisibility(View.GONE);
				plusRow.setVisibility(View.GONE);
			} else {
				taxRow.setVisibility(View.VISIBLE);
				plusRow.setVisibility(View.VISIBLE);
			}

			// Post tax
			runningPrice = runningPrice + taxEuro;

			// Each amount is written with two decimals, so 20 becomes "20.00" and 82.8 becomes
			// "82.80". These fields are not watched, so writing them does not call back here.
			discountEuro1.setText(decimalFormat.format(discount1Amount));
			discountEuro2.setText(decimalFormat.format(discount2Amount));
			finalPrice.setText(decimalFormat.format(runningPrice));
			taxAmount.setText(decimalFormat.format(taxEuro));

			// With no price, the computed final price of 0 is replaced by empty text; the
			// add-to-list menu action checks for that empty text.
			if (initialPrice.getText().toString().isEmpty()) {
				finalPrice.setText("");
			}

			// SHOW/HIDE RECEIPE
			if (discount1Amount == 0 && discount2Amount == 0 && taxEuro == 0) {
				// When no discount or tax applies, only the price row stays visible, and it gets
				// side padding.
				finalRow.setVisibility(View.GONE);
				equalRow.setVisibility(View.GONE);
				initialRow.setPadding(50, 0, 50, 0);
			} else {
				finalRow.setVisibility(View.VISIBLE);
				equalRow.setVisibility(View.VISIBLE);
				initialRow.setPadding(0, 0, 0, 0);
			}

			// Runs after every successful recalculation, so each watched edit and each preset
			// press moves the ad gate on.
			showAdIfDue();

		} catch (NumberFormatException e) {
			Log.d("Error", e.toString());
		}
	}

	/**
	 * Reads back an amount shown with the default locale's separators, as afterTextChanged writes
	 * it: "1,234.50" in English and "1 234,50" in French both give 1234.5.
	 *
	 * @param shownAmount
	 *            the text shown
	 */
	private float parseShownAmount(final String shownAmount) {
		// Reads the default locale's symbols again on each call, so it parses correctly only text
		// formatted under the locale still in effect.
		DecimalFormatSymbols symbols = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols();
		String sepDecimal = Character.toString(symbols.getDecimalSeparator());
		String sepGroup = Character.toString(symbols.getGroupingSeparator());
		// FOR NUMBER WITH SPACE GROUPING eg: 11 500,45
		Log.d("class before A", shownAmount);
		// Same clean-up as the reformatting in afterTextChanged and in the same order, applied to
		// the text already rewritten in formatted form.
		String priceString = shownAmount.replace(sepGroup, "");
		Log.d("class before B", priceString);
		// Once grouping marks are gone, the locale's decimal separator becomes the point that
		// Float.parseFloat expects. Empty or non-numeric text throws NumberFormatException to the
		// caller.
		if (priceString.contains(sepDecimal)) {
			priceString = priceString.replace(sepDecimal, ".");
		}

		Log.d("class before C", priceString);

		// Strip non-breaking spaces used as grouping separator
		priceString = priceString.replace("\u00A0", "");
		Log.d("class before D", priceString);

		return Float.parseFloat(priceString);
	}

	/**
	 * Fonction associée à un bouton custom dans activity_main. Permet d'agrandir ou diminuer (visibility) les boutons associés au premier pourcentage de remise.
	 */
	public void togglePct1Panel() {
		// Toggle visibility
		boolean hidden = (btnPct1_0.getVisibility() == View.GONE);
		// The first button's visibility stands for the whole panel, and all twenty buttons are
		// flipped together, so they stay in step.
		btnPct1_0.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_5.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_10.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_15.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_20.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_25.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_30.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_35.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_40.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_45.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_50.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_55.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_60.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_65.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_70.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_75.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_80.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_85.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_90.setVisibility((hidden ? View.VISIBLE : View.GONE));
		btnPct1_95.setVisibility((hidden ? View.VISIBLE : View.GONE));
		// The percent field and its labels show when the buttons are hidden
		pctText1.setVisibility((hidden ? View.GONE : View.VISIBLE));
		discountPercent1.setVisibility((hidden ? View.GONE : View.VISIBLE));
		pctLabel1.setVisibility((hidden ? View.GONE : View.VISIBLE));

		// Opening the panel resets it to unselected with the percent at 0, which recomputes the
		// breakdown. Closing it keeps the percent field's value and only greys the amount text.
		if (hidden) {
			resetPct1Buttons();
		} else {
			discountEuro1.setTextColor(getResources().getColor(R.color.textGris));
		}
	}

	/**
	 * Mirror of togglePct1Panel for the second discount, with the same reset and colour rules.
	 */
	public void togglePct2Panel() {
		// Toggle visibility
		boolean hidden2 = (btnPct2_0.getVisibility() == View.GONE);
		btnPct2_0.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_5.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_10.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_15.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_20.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_25.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_30.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_35.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_40.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_45.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_50.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_55.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_60.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_65.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_70.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_75.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_80.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_85.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_90.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		btnPct2_95.setVisibility((hidden2 ? View.VISIBLE : View.GONE));
		pctText2.setVisibility((hidden2 ? View.GONE : View.VISIBLE));
		discountPercent2.setVisibility((hidden2 ? View.GONE : View.VISIBLE));
		pctLabel2.setVisibility((hidden2 ? View.GONE : View.VISIBLE));

		if (hidden2) {
			resetPct2Buttons();
		} else {
			discountEuro2.setTextColor(getResources().getColor(R.color.textGris));
		}
	}

	/**
	 * Paints all twenty first-discount buttons in their unselected colours, greys the amount, sets
	 * the percent to 0 and hides the keyboard. Setting the percent fires afterTextChanged. A
	 * preset handler therefore calls this first and writes its own value afterwards, so its value
	 * is the one that stays.
	 */
	public void resetPct1Buttons() {

		// Clearing focus here means a later requestFocus on the price field, as in clearAll,
		// counts as a new focus gain and fires its focus listener.
		initialPrice.clearFocus();

		try {
			// Colour bands by percent: 0 grey, 5 to 20 green, 25 to 40 yellow, 45 to 60 blue, 65
			// to 80 red and 85 to 95 violet. The click handlers in onCreate use the selected
			// variant of the same band.
			btnPct1_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
			btnPct1_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct1_10.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct1_15.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct1_20.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct1_25.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct1_30.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct1_35.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct1_40.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct1_45.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct1_50.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct1_55.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct1_60.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct1_65.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct1_70.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct1_75.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct1_80.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct1_85.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondviolet));
			btnPct1_90.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondviolet));
			btnPct1_95.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondviolet));
			discountEuro1.setTextColor(getResources().getColor(R.color.textGris));
			discountPercent1.setText("0");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard through the price field's window token, whichever field opened
			// it.
			imm.hideSoftInputFromWindow(initialPrice.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Mirror of resetPct1Buttons for the second-discount buttons and discountPercent2.
	 */
	public void resetPct2Buttons() {

		initialPrice.clearFocus();

		try {
			btnPct2_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
			btnPct2_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct2_10.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct2_15.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct2_20.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvert));
			btnPct2_25.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct2_30.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct2_35.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct2_40.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjaune));
			btnPct2_45.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct2_50.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct2_55.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct2_60.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleu));
			btnPct2_65.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct2_70.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct2_75.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct2_80.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrouge));
			btnPct2_85.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondviolet));
			btnPct2_90.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondviolet));
			btnPct2_95.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondviolet));
			discountEuro2.setTextColor(getResources().getColor(R.color.textGris));
			discountPercent2.setText("0");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(initialPrice.getWindowToken(), 0);

		} catch (Exception e) {
		}
	}

	/**
	 * Greys all five tax buttons; each tax click handler calls this and then marks its own button,
	 * so one tax button is highlighted at a time.
	 */
	public void resetTaxButtons() {
		try {
			btnPctTaxe0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
			btnPctTaxe1.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
			btnPctTaxe2.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
			btnPctTaxe3.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
			btnPctTaxe4.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgris));
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The "datas" preferences and a single editor are created once here and captured by the
		// tax dialog and the tax button handlers, which read and write rates through them.
		final SharedPreferences prefs = getSharedPreferences("datas", Activity.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		// Runs before updateTaxLabels near the end of onCreate, so every tax key exists by the
		// time the buttons are labelled.
		initTaxDefaults(prefs, edit);

		// SELECTION ALEATOIRE DES PUB A AFFICHER
		// Math.random() lies in [0, 1), so pubNum is 1 or 2 with equal chance. It picks which pair
		// of ad unit ids this instance uses.
		int pubNum = (int) (Math.random() * 2 + 1);
		if (pubNum == 1) {
			interstitialAdUnitId = "<INTERSTITIAL_AD_UNIT_ID_1>";
			bannerAdUnitId = "<BANNER_AD_UNIT_ID_1>";
			Log.i("P", "Alice");
		} else {
			interstitialAdUnitId = "<INTERSTITIAL_AD_UNIT_ID_2>";
			bannerAdUnitId = "<BANNER_AD_UNIT_ID_2>";
			Log.i("P", "Bob");
		}

		// Preferences and ad id selection happen before super.onCreate; setContentView must come
		// before every findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// BUILD ELEMENTS
		// ---------------

		initialPrice = (EditText) findViewById(R.id.inputPrixInitial);
		finalPrice = (EditText) findViewById(R.id.inputPrixFinal);
		discountPercent1 = (EditText) findViewById(R.id.inputReductionPourcentage);
		discountPercent2 = (EditText) findViewById(R.id.inputReductionPourcentage_2);
		discountEuro1 = (EditText) findViewById(R.id.inputReductionEuro);
		discountEuro2 = (EditText) findViewById(R.id.inputReductionEuro_2);
		taxPercent = (EditText) findViewById(R.id.inputPctTaxe);
		taxAmount = (EditText) findViewById(R.id.inputTaxe);

		// Only these four fields are watched; afterTextChanged writes the amount and final-price
		// fields without triggering itself.
		initialPrice.addTextChangedListener(this);
		discountPercent1.addTextChangedListener(this);
		discountPercent2.addTextChangedListener(this);
		taxPercent.addTextChangedListener(this);

		btnPct1Ajust = (Button) findViewById(R.id.btnPct_1_ajust);
		btnPct2Ajust = (Button) findViewById(R.id.btnPct_2_ajust);
		pctLabel1 = (TextView) findViewById(R.id.textPctLabel1);
		pctLabel2 = (TextView) findViewById(R.id.textPctLabel2);
		pctText1 = (TextView) findViewById(R.id.textPct1);
		pctText2 = (TextView) findViewById(R.id.textPct2);

		btnPct1Ajust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePct1Panel();

			}
		});

		btnPct2Ajust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePct2Panel();

			}
		});

		pct1Line = (LinearLayout) findViewById(R.id.lignePourcentage1);

		comment1 = (LinearLayout) findViewById(R.id.commentaire_1);
		comment2 = (LinearLayout) findViewById(R.id.commentaire_2);

		// ------------
		// APPRATE
		// ------------
		AppRater.rateAppIfDue(this);

		topRow = (LinearLayout) findViewById(R.id.ligneHaute);
		taxBlock = (LinearLayout) findViewById(R.id.bloc_taxe);
		pct1Block = (LinearLayout) findViewById(R.id.bloc_pct_1);
		pct2Block = (LinearLayout) findViewById(R.id.bloc_pct_2);
		shadowBlock = (LinearLayout) findViewById(R.id.bloc_ombre);

		taxBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondhautrond));
		pct1Block.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondhautrond));
		pct2Block.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondhautrond));
		shadowBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.ombre));

		adCounter = 0;

		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth(); // deprecated
		@SuppressWarnings("deprecation")
		int height = display.getHeight(); // deprecated

		// TEST SMALL SCREEN
		//
		if (height <= 480) {
			((LinearLayout.LayoutParams) pct1Block.getLayoutParams()).setMargins(2, 1, 2, 1);
			((LinearLayout.LayoutParams) pct2Block.getLayoutParams()).setMargins(2, 1, 2, 1);
			((LinearLayout.LayoutParams) taxBlock.getLayoutParams()).setMargins(2, 1, 2, 1);
		}

		// Height is in pixels of the default display. At 480 or less only the block margins
		// shrink. At 320 or less both adjustments apply, and the comment rows, tax block height,
		// top row and field paddings are reduced as well.
		if (height <= 320) {
			comment1.setVisibility(View.GONE);
			comment2.setVisibility(View.GONE);
			taxBlock.getLayoutParams().height = 20;
			taxBlock.requestLayout();
			topRow.getLayoutParams().height = 40;
			topRow.setPadding(0, 0, 0, 0);
			topRow.requestLayout();
			((LinearLayout.LayoutParams) pct1Block.getLayoutParams()).weight = 3.35f;
			pct1Block.refreshDrawableState();
			((LinearLayout.LayoutParams) pct2Block.getLayoutParams()).weight = 3.35f;
			pct2Block.refreshDrawableState();

			((LinearLayout.LayoutParams) pct1Block.getLayoutParams()).setMargins(2, 1, 2, 1);
			((LinearLayout.LayoutParams) pct2Block.getLayoutParams()).setMargins(2, 1, 2, 1);
			((LinearLayout.LayoutParams) taxBlock.getLayoutParams()).setMargins(2, 1, 2, 1);
			initialPrice.setPadding(0, 0, 0, 0);
			finalPrice.setPadding(0, 0, 0, 0);
			taxPercent.setPadding(0, 0, 0, 0);
			discountPercent1.setPadding(0, 0, 0, 0);
		}

		// A tap on the price field asks for the keyboard without forcing it, unlike clearAll,
		// which uses SHOW_FORCED.
		initialPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.showSoftInput(initialPrice, InputMethodManager.SHOW_IMPLICIT);
			}

		});

		// Clear the price when the field gains focus
		initialPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				// Gaining focus empties the price, which goes through afterTextChanged and blanks
				// the final price, so each new entry starts from nothing.
				if (hasFocus) {
					initialPrice.setText("");
				}
			}
		});

		discountRow1 = (LinearLayout) findViewById(R.id.xRemise1);
		discountRow2 = (LinearLayout) findViewById(R.id.xRemise2);
		taxRow = (LinearLayout) findViewById(R.id.xTaxe);
		initialRow = (LinearLayout) findViewById(R.id.xPrixInitial);
		finalRow = (LinearLayout) findViewById(R.id.xPrixFinal);
		minusRow1 = (LinearLayout) findViewById(R.id.xMoins1);
		minusRow2 = (LinearLayout) findViewById(R.id.xMoins2);
		plusRow = (LinearLayout) findViewById(R.id.xPlus1);
		equalRow = (LinearLayout) findViewById(R.id.xEgale1);

		// -----------------------
		// BUTTON CLICK LISTENERS
		// -----------------------

		btnPct1_0 = (Button) findViewById(R.id.btnPct_1_0);
		// Every preset handler follows the same order. It resets the panel, which writes "0", then
		// writes its own percent, then highlights itself and colours the amount text. Two
		// recalculations therefore run, and the second uses the chosen value.
		btnPct1_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("0");
				btnPct1_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textGris));

			}
		});

		btnPct1_5 = (Button) findViewById(R.id.btnPct_1_5);
		btnPct1_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("5");
				btnPct1_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct1_10 = (Button) findViewById(R.id.btnPct_1_10);
		btnPct1_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("10");
				btnPct1_10.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct1_15 = (Button) findViewById(R.id.btnPct_1_15);
		btnPct1_15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("15");
				btnPct1_15.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct1_20 = (Button) findViewById(R.id.btnPct_1_20);
		btnPct1_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("20");
				btnPct1_20.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		// From 25 on, the handlers switch to the yellow band, matching the colours set in
		// resetPct1Buttons.
		btnPct1_25 = (Button) findViewById(R.id.btnPct_1_25);
		btnPct1_25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("25");
				btnPct1_25.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textJaune));

			}
		});
		btnPct1_30 = (Button) findViewById(R.id.btnPct_1_30);
		btnPct1_30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("30");
				btnPct1_30.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textJaune));
			}
		});

		btnPct1_35 = (Button) findViewById(R.id.btnPct_1_35);
		btnPct1_35.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("35");
				btnPct1_35.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textJaune));
			}
		});

		btnPct1_40 = (Button) findViewById(R.id.btnPct_1_40);
		btnPct1_40.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("40");
				btnPct1_40.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textJaune));
			}
		});

		btnPct1_45 = (Button) findViewById(R.id.btnPct_1_45);
		btnPct1_45.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("45");
				btnPct1_45.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textBleu));

			}
		});
		btnPct1_50 = (Button) findViewById(R.id.btnPct_1_50);
		btnPct1_50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("50");
				btnPct1_50.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textBleu));
			}
		});
		btnPct1_55 = (Button) findViewById(R.id.btnPct_1_55);
		btnPct1_55.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("55");
				btnPct1_55.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textBleu));

			}
		});

		btnPct1_60 = (Button) findViewById(R.id.btnPct_1_60);
		btnPct1_60.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("60");
				btnPct1_60.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textBleu));

			}
		});

		btnPct1_65 = (Button) findViewById(R.id.btnPct_1_65);
		btnPct1_65.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("65");
				btnPct1_65.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textRouge));
			}
		});

		btnPct1_70 = (Button) findViewById(R.id.btnPct_1_70);
		btnPct1_70.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("70");
				btnPct1_70.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textRouge));

			}
		});

		btnPct1_75 = (Button) findViewById(R.id.btnPct_1_75);
		btnPct1_75.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("75");
				btnPct1_75.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textRouge));
			}
		});

		btnPct1_80 = (Button) findViewById(R.id.btnPct_1_80);
		btnPct1_80.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("80");
				btnPct1_80.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textRouge));

			}
		});

		btnPct1_85 = (Button) findViewById(R.id.btnPct_1_85);
		btnPct1_85.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("85");
				btnPct1_85.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvioletselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textViolet));

			}
		});

		btnPct1_90 = (Button) findViewById(R.id.btnPct_1_90);
		btnPct1_90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("90");
				btnPct1_90.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvioletselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textViolet));

			}
		});

		btnPct1_95 = (Button) findViewById(R.id.btnPct_1_95);
		btnPct1_95.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct1Buttons();
				discountPercent1.setText("95");
				btnPct1_95.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvioletselected));
				discountEuro1.setTextColor(getResources().getColor(R.color.textViolet));

			}
		});

		// The second-discount presets repeat the first panel's handlers against discountPercent2
		// and discountEuro2.
		btnPct2_0 = (Button) findViewById(R.id.btnPct_2_0);
		btnPct2_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("0");
				btnPct2_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textGris));

			}
		});

		btnPct2_5 = (Button) findViewById(R.id.btnPct_2_5);
		btnPct2_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("5");
				btnPct2_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct2_10 = (Button) findViewById(R.id.btnPct_2_10);
		btnPct2_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("10");
				btnPct2_10.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct2_15 = (Button) findViewById(R.id.btnPct_2_15);
		btnPct2_15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("15");
				btnPct2_15.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct2_20 = (Button) findViewById(R.id.btnPct_2_20);
		btnPct2_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("20");
				btnPct2_20.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvertselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textVert));

			}
		});

		btnPct2_25 = (Button) findViewById(R.id.btnPct_2_25);
		btnPct2_25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("25");
				btnPct2_25.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textJaune));

			}
		});

		btnPct2_30 = (Button) findViewById(R.id.btnPct_2_30);
		btnPct2_30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("30");
				btnPct2_30.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textJaune));
			}
		});

		btnPct2_35 = (Button) findViewById(R.id.btnPct_2_35);
		btnPct2_35.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("35");
				btnPct2_35.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textJaune));
			}
		});

		btnPct2_40 = (Button) findViewById(R.id.btnPct_2_40);
		btnPct2_40.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("40");
				btnPct2_40.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondjauneselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textJaune));
			}
		});

		btnPct2_45 = (Button) findViewById(R.id.btnPct_2_45);
		btnPct2_45.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("45");
				btnPct2_45.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textBleu));

			}
		});
		btnPct2_50 = (Button) findViewById(R.id.btnPct_2_50);
		btnPct2_50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("50");
				btnPct2_50.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textBleu));
			}
		});
		btnPct2_55 = (Button) findViewById(R.id.btnPct_2_55);
		btnPct2_55.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("55");
				btnPct2_55.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textBleu));

			}
		});

		btnPct2_60 = (Button) findViewById(R.id.btnPct_2_60);
		btnPct2_60.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("60");
				btnPct2_60.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondbleuselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textBleu));

			}
		});

		btnPct2_65 = (Button) findViewById(R.id.btnPct_2_65);
		btnPct2_65.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("65");
				btnPct2_65.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textRouge));
			}
		});

		btnPct2_70 = (Button) findViewById(R.id.btnPct_2_70);
		btnPct2_70.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("70");
				btnPct2_70.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textRouge));

			}
		});

		btnPct2_75 = (Button) findViewById(R.id.btnPct_2_75);
		btnPct2_75.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("75");
				btnPct2_75.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textRouge));
			}
		});

		btnPct2_80 = (Button) findViewById(R.id.btnPct_2_80);
		btnPct2_80.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("80");
				btnPct2_80.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondrougeselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textRouge));

			}
		});

		btnPct2_85 = (Button) findViewById(R.id.btnPct_2_85);
		btnPct2_85.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("85");
				btnPct2_85.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvioletselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textViolet));

			}
		});

		btnPct2_90 = (Button) findViewById(R.id.btnPct_2_90);
		btnPct2_90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("90");
				btnPct2_90.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvioletselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textViolet));

			}
		});

		btnPct2_95 = (Button) findViewById(R.id.btnPct_2_95);
		btnPct2_95.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPct2Buttons();
				discountPercent2.setText("95");
				btnPct2_95.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondvioletselected));
				discountEuro2.setTextColor(getResources().getColor(R.color.textViolet));

			}
		});

		// INITIALIZE TAXES
		btnPctTaxeAjust = (Button) findViewById(R.id.btnPct_Taxe_ajust);
		// The dialog gets the same prefs and editor that onCreate created, so the tax button
		// handlers see newly saved rates without reloading.
		btnPctTaxeAjust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTaxDialog(MainActivity.this, prefs, edit);
			}
		});

		btnPctTaxe0 = (Button) findViewById(R.id.btnPct_Taxe_0);
		btnPctTaxe1 = (Button) findViewById(R.id.btnPct_Taxe_1);
		btnPctTaxe2 = (Button) findViewById(R.id.btnPct_Taxe_2);
		btnPctTaxe3 = (Button) findViewById(R.id.btnPct_Taxe_3);
		btnPctTaxe4 = (Button) findViewById(R.id.btnPct_Taxe_4);

		// Clears the tax amount text, then sets the tax percent to "0", which recalculates with no
		// tax and rewrites the amount field.
		btnPctTaxe0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taxAmount.setText("");
				String tax0Prefs = "0";
				if (tax0Prefs != null) {
					taxPercent.setText(tax0Prefs);
					resetTaxButtons();
					btnPctTaxe0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				}
			}
		});

		// Reads tax1 at click time, so a rate changed in the dialog is used from the next press; a
		// stored 4 is written as "4.0".
		btnPctTaxe1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tax1Prefs = String.valueOf(prefs.getFloat("tax1", 0));
				taxAmount.setText("");
				if (tax1Prefs != null) {
					taxPercent.setText(tax1Prefs);
					resetTaxButtons();
					btnPctTaxe1.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				}
			}
		});

		btnPctTaxe2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tax2Prefs = String.valueOf(prefs.getFloat("tax2", 0));
				taxAmount.setText("");
				if (tax2Prefs != null) {
					taxPercent.setText(tax2Prefs);
					resetTaxButtons();
					btnPctTaxe2.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				}

			}
		});

		btnPctTaxe3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tax3Prefs = String.valueOf(prefs.getFloat("tax3", 0));
				taxAmount.setText("");
				if (tax3Prefs != null) {
					taxPercent.setText(tax3Prefs);
					resetTaxButtons();
					btnPctTaxe3.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				}
			}
		});

		btnPctTaxe4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tax4Prefs = String.valueOf(prefs.getFloat("tax4", 0));
				taxAmount.setText("");
				if (tax4Prefs != null) {
					taxPercent.setText(tax4Prefs);
					resetTaxButtons();
					btnPctTaxe4.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
				}
			}
		});

		// Initial tax state: labels come from prefs, then every tax button is greyed and the 0
		// button is marked selected; taxPercent itself is not written here.
		updateTaxLabels(prefs);
		resetTaxButtons();
		btnPctTaxe0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));

		// -----------------------
		// CLEAR ALL
		// -----------------------

		resetPct1Buttons();
		resetPct2Buttons();
		// Marks the 0 discount presets as selected after the resets, as clearAll does.
		btnPct1_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
		btnPct2_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));

		// ---------------------
		// INITIALIZES PUB
		// --------------------

		try {
			// The interstitial is loaded once here and reloaded by showAdIfDue whenever no ad is
			// loaded. If this block throws before the assignment, interstitialAd stays null, which
			// showAdIfDue checks.
			interstitialAd = new InterstitialAd(MainActivity.this);
			interstitialAd.setAdUnitId(interstitialAdUnitId);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);

			// The banner is built in code with the chosen banner id and added to the bandeau_pub
			// container before its request is sent.
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(bannerAdUnitId);
			LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.bandeau_pub);
			// ADD ADVIEW TO CONTAINER LAYOUT
			bannerContainer.addView(adView);

			// ---------------------------
			// GENERATES BANNER PUB
			// ---------------------------
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adView.loadAd(adRequest2);

		} catch (Exception e) {
		}
	}

	/**
	 * Inflates the action menu and wires the badge item's custom action view; badgeView is taken
	 * from that view, so it is null until this method has run.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Menu inflation
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		final MenuItem itemCart = menu.findItem(R.id.badge);

		View view = itemCart.getActionView();

		// ----------------------------------------
		// DEFINE BADGE
		// ----------------------------------------
		// SETS VALUE ON BADGE
		badgeView = (TextView) view.findViewById(R.id.hotlist_hot);
		// Shows the static badgeCount each time the menu is built, rather than the number of
		// stored items.
		badgeView.setText(String.valueOf(badgeCount));

		// A tap on the action view opens ListeActivity directly.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(MainActivity.this, ListeActivity.class);
				startActivity(i);
			}

		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either clears a calculation in progress or, when the price is empty, asks before
		// leaving; both paths consume the key by returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				// The clearing steps match clearAll, except that focus is not requested and the
				// keyboard is asked for implicitly.
				if (initialPrice.getText().length() > 0) {
					initialPrice.setText("");
					discountEuro1.setText("");
					discountEuro2.setText("");
					finalPrice.setText("");
					taxAmount.setText("");
					resetPct1Buttons();
					resetPct2Buttons();

					btnPct1_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));
					btnPct2_0.setBackgroundDrawable(getResources().getDrawable(R.drawable.boutonrondgrisselected));

					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(initialPrice, InputMethodManager.SHOW_IMPLICIT);

					return true;
				} else {
					// Ask for confirmation before quitting
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.quitter)
							.setMessage(R.string.quitter_message)
							// ON OUI
							.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming finishes the activity and then ends the process
									// with System.exit; the negative button has no listener and
									// only closes the dialog.
									finish();
									System.exit(0);
								}
							}).setNegativeButton(R.string.non, null).show();
					return true;
				}

			} catch (Exception e) {
				// Any exception while clearing or while building the dialog falls back to the
				// default back handling.
				return super.onKeyDown(keyCode, event);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.btnAddLigne:

			// finalPrice is empty whenever the price is empty, so nothing is added without a
			// calculation. Otherwise all five shown amounts are parsed back, and total gains the
			// final price, so "82.80" adds 82.8.
			if (!finalPrice.getText().toString().isEmpty()) {
				// Displayed amounts are read back with the locale's separators, so "1,234.50" in
				// English and "1 234,50" in French read as 1234.5.
				total = total + parseShownAmount(finalPrice.getText().toString());

				badgeView.setText(String.format("%.2f", total));

				// -------------------------------------------------
				// ROW INCREMENT
				// -----------------------------------------------------

				ItemRegistry.items.add(
						new SaleItem(
								"Achat " + ItemRegistry.items.size(),
								parseShownAmount(initialPrice.getText().toString()),
								parseShownAmount(discountEuro1.getText().toString()),
								parseShownAmount(discountEuro2.getText().toString()),
								parseShownAmount(taxAmount.getText().toString()),
								parseShownAmount(finalPrice.getText().toString())));

				// The badge ends up showing the number of items, so it reads "1" after the first
				// add. Entries are named from the list size before adding, so the first is "Achat
				// 0".
				badgeView.setText(String.valueOf(ItemRegistry.items.size()));
			}
			return true;
		case R.id.badge:
			Toast.makeText(getApplicationContext(), "jfkldsf", Toast.LENGTH_SHORT);
			return true;

		case R.id.action_refresh:
			// Refresh resets the price and both discounts through clearAll; the selected tax rate
			// is kept.
			clearAll();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after every resume, so coming back to the screen also moves the ad gate on while
		// the keyboard is closed.
		showAdIfDue();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Every start of the activity empties the price and resets both discounts to 0.
		clearAll();
	}

}
