/*
 * Reads the crash log from the app's files folder into one string and offers it as the text of a
 * send intent through a chooser.
 */
package ru.garletia.utils;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogUtils {
	private static final String LOG_FILE_NAME = "garletia.log";

	/**
	 * The crash log that App's uncaught-exception handler writes.
	 */
	public static File getLogFile(Context context) {
		return new File(context.getFilesDir(), LOG_FILE_NAME);
	}

	public static void sendLogFile(Context context) {
		StringBuilder log = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getLogFile(context)));
			String line;
			// readLine drops line endings, so each line gets '\n' appended again.
			while ((line = reader.readLine()) != null)
				log.append(line).append('\n');
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "GarleTia: отчёт об ошибке");
		intent.putExtra(Intent.EXTRA_TEXT, log.toString());
		context.startActivity(Intent.createChooser(intent, "Отправить отчёт"));
	}
}
