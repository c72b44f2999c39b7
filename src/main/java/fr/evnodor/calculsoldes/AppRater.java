package fr.evnodor.calculsoldes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches in the "apprater" preferences, where showAdIfDue reads them too, and asks
 * once for a rating when the count reaches LAUNCHES_UNTIL_PROMPT.
 */
public class AppRater {
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void rateAppIfDue(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).commit();

		if (launchCount == LAUNCHES_UNTIL_PROMPT) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.noter_titre)
					.setMessage(R.string.noter_message)
					.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the app's page in the store app.
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						}
					}).setNegativeButton(R.string.non, null).show();
		}
	}
}
