/*
 * Static helpers shared across the app's screens for clipboard, storage, colours and platform
 * checks. Most take context and resources from App.inst() rather than a parameter, so the
 * application object must exist first. getCachePath feeds saveCaptcha, which passes the chosen
 * folder to HttpUtils.downloadImage and returns its result.
 */
package ru.garletia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;

import ru.garletia.App;
import ru.garletia.android.R;

public class Utils {

	static public void goToGooglePlay(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}

	@SuppressLint("NewApi")
	static public void copyTextToBuffer(final String text) {
		// Below API 11 only the older android.text clipboard exists, while newer versions take a
		// plain-text ClipData. Either way a long toast follows.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) App.inst().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) App.inst().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("text label", text);
			clipboard.setPrimaryClip(clip);
		}
		Toast t = Toast.makeText(App.inst().getApplicationContext(), R.string.number_copyed, Toast.LENGTH_LONG);
		t.show();
	}

	/**
	 * Получить путь для кэшированных файлов
	 *
	 * @return Путь для кэша
	 */
	static public String getCachePath(Context context, String folder) {
		// External storage is used only when fully mounted; otherwise the app-private cache
		// directory is used. mkdirs also creates missing parents, and exceptions during creation
		// are swallowed.
		final boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File newsPath = null;
		try {
			if (isSDPresent) {
				final File appPath = new File(Environment.getExternalStorageDirectory(), "/Android/data/ru.garletia.android/");
				if (!appPath.exists()) appPath.mkdirs();
				newsPath = new File(appPath, folder + "/");
				if (!newsPath.exists()) newsPath.mkdirs();
			} else {
				newsPath = new File(context.getCacheDir(), folder + "/");
				if (!newsPath.exists()) newsPath.mkdirs();
			}
		} catch (Exception ignored) {
		}
		return newsPath.getAbsolutePath();
	}

	/**
	 * Returns -1 when the text is not an integer. For half attestation, 20 or more is green and
	 * anything lower is red. Otherwise below 40 is red, 40–60 amber, 61–80 yellow and 81 up green,
	 * so "55" gives amber.
	 */
	static public int determineColorProgress(final String subjRating, boolean isHalfAttestation) {
		int colorView = -1;

		try {
			final Resources res = App.inst().getResources();
			final int rating = Integer.parseInt(subjRating);
			if (isHalfAttestation)
				colorView = rating >= 20 ? res.getColor(R.color.md_light_green_500) : res.getColor(R.color.md_red_500);
			else
				colorView = rating < 40 ? res.getColor(R.color.md_red_500) : (rating >= 40 && rating < 61) ?
						res.getColor(R.color.md_amber_500) : (rating >= 61 && rating < 81) ?
						res.getColor(R.color.md_yellow_500) : res.getColor(R.color.md_light_green_500);
		} catch (NumberFormatException ignored) {
		}

		return colorView;
	}

	/**
	 * Получение чистого текста....
	 *
	 * @param cdata CDATA
	 */
	static public String getClearData(final String cdata) {
		// String.replace is literal, not a regex, so every occurrence of both markers is removed
		// anywhere in the text, not only at its ends.
		String regexPatternStart = "<![CDATA[";
		String regexPatternEnd = "]]>";
		return cdata.replace(regexPatternStart, "").replace(regexPatternEnd, "");
	}

	static public String saveCaptcha(final Context c, final String url) {
		// An empty folder name gives the cache root, and the fixed file name means each download
		// overwrites the previous captcha.
		String path = Utils.getCachePath(c, "");
		String filename = "captcha.img";
		return HttpUtils.downloadImage(url, path, filename);
	}

	static public int determineColorPair(final String subjType) {
		final Resources res = App.inst().getResources();
		// Grey is the fallback when the type matches none of the four tag strings; the comparison
		// is exact and case-sensitive.
		int color = res.getColor(R.color.md_grey_500);

		if (subjType.equals(res.getString(R.string.lection_tag)))
			color = res.getColor(R.color.md_green_400);
		else if (subjType.equals(res.getString(R.string.practica_tag)))
			color = res.getColor(R.color.md_pink_300);
		else if (subjType.equals(res.getString(R.string.lab_tag)))
			color = res.getColor(R.color.md_red_300);
		else if (subjType.equals(res.getString(R.string.practica_ych_tag)))
			color = res.getColor(R.color.md_amber_300);
		return color;
	}

	/**
	 * Эффект "свечения"
	 */
	@SuppressWarnings("deprecation")
	static public void brandGlowEffect(int brandColor) {
		//Glow color
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Only runs before Lollipop. It looks up the framework's overscroll glow and edge
			// drawables by name and tints them with SRC_IN, which keeps their shape but replaces
			// their colour.
			final Resources res = App.inst().getResources();
			final int glowDrawableId = res.getIdentifier("overscroll_glow", "drawable", "android");
			final Drawable androidGlow = res.getDrawable(glowDrawableId);
			androidGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
			//edge color
			final int edgeDrawableId = res.getIdentifier("overscroll_edge", "drawable", "android");
			final Drawable androidEdge = res.getDrawable(edgeDrawableId);
			androidEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
		}
	}

	static public boolean isGoogleMapsInstalled() {
		// Checks only that Google Play services report SUCCESS on API 8 or later; no maps package
		// is queried.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.inst()) == ConnectionResult.SUCCESS;
	}

	/**
	 * @param dir - Папка, где файл
	 * @return int - число удаленных элементов
	 */
	int clearCacheFolder(File dir) {
		int deletedFiles = 0;
		// Subfolders are emptied first so their own delete can succeed, and each removed file or
		// folder adds one: file a plus folder b holding c returns 3. Any exception stops the walk,
		// gets logged, and the count so far is returned.
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						//Рекурсия удаления файлов
						deletedFiles += clearCacheFolder(child);
					}
					if (child.delete()) {
						deletedFiles++;
					}
				}
			} catch (Exception e) {
				Log.e("CacheErr :: ", String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}
}
