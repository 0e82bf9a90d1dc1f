/*
 * Stateless network helpers. One copies the bytes behind a URL into a file on disk and reports
 * where it saved them. The other checks connectivity by matching each network's type name against
 * two string resources.
 */
package ru.garletia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import ru.garletia.android.R;

public class HttpUtils {
    /**
     * Streams the URL into path/filename in 1 KiB chunks until read returns -1. Any exception,
     * including one from closing either stream, makes it return an empty string. Otherwise it
     * returns the joined path, so "/cache" and "captcha.img" give "/cache/captcha.img".
     */
    public static String downloadImage(String sUrl, String path, String filename) {
        path += "/";
        boolean isOk = true;
        InputStream input = null;
        try {
            URL url = new URL(sUrl);
            input = url.openStream();
            File storagePath = new File(path, filename);
            OutputStream output = null;
            try {
                output = new FileOutputStream(storagePath);
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isOk = false;
            } finally {
                // This close sits outside the inner catch, so a failed close lands in the outer
                // IOException handler and the result becomes empty.
                if (output != null) output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            isOk = false;
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk ? path + filename : "";
    }


    /**
     * Returns true at the first network that is connected and whose type name equals either
     * resource string, ignoring case. A missing service or network list gives false.
     */
    static public boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo ni : info) {
                    if (ni.getTypeName().equalsIgnoreCase(context.getString(R.string.wifi)) && ni.isConnected()) {
                        Log.d(context.toString(), context.getString(R.string.log_wifi_found));
                        return true;
                    } else if (ni.getTypeName().equalsIgnoreCase(context.getString(R.string.mobile)) && ni.isConnected()) {
                        Log.d(context.toString(), context.getString(R.string.log_mobile_connection_found));
                        return true;
                    }
                }
        }
        return false;
    }
}
