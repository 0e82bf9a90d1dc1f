/*
 * Shows a rate-the-app dialog once the stored launch count reaches seven and three days have
 * passed since the stored first-launch time, unless a saved flag says not to ask again.
 * appLaunched reads the shared preferences and calls showRateDialog when both limits are met. The
 * rate and decline buttons set that flag for good, while the later button leaves it unset, so the
 * same check runs again on the next call.
 */
package ru.garletia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import ru.garletia.settings.Preferences;

/**
 * Asks for a rating once the app has been launched often enough over enough days. The launches
 * and the first launch time are counted by ScheduleActivity, not here.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Preferences.APP_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs.getBoolean(Preferences.APP_PREFERENCES_DONT_SHOW_RATE, false))
			return;

		long launchCount = prefs.getLong(Preferences.APP_PREFERENCES_LAUNCH_CNT, 0);
		long firstLaunch = prefs.getLong(Preferences.APP_PREFERENCES_FIRSTLAUNCH_TIME, 0);
		// Both limits must hold. A missing first-launch time reads as 0, so the time test passes
		// and only the count matters. The 24L makes the product long: 3 days give 259,200,000 ms.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
			showRateDialog(context, prefs);
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle("Оцените приложение")
				.setMessage("Если вам нравится приложение, пожалуйста, оцените его в Google Play. Спасибо за поддержку!")
				.setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.goToGooglePlay(context);
						// The flag is written only after Play is opened, and commit writes it
						// synchronously, so the dialog is not shown again even if the app closes
						// right away.
						prefs.edit().putBoolean(Preferences.APP_PREFERENCES_DONT_SHOW_RATE, true).commit();
					}
				})
				.setNeutralButton("Позже", null)
				.setNegativeButton("Нет, спасибо", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining sets the same flag as rating, so both end the prompts for
						// good.
						prefs.edit().putBoolean(Preferences.APP_PREFERENCES_DONT_SHOW_RATE, true).commit();
					}
				})
				.show();
	}
}
