/*
 * saveCaptcha downloads a served file into captcha.img and returns its path, here with the news
 * RSS used as the file; it returns "" for a 404 page. downloadImage also returns "" for the
 * "absent" cache subfolder.
 */
package ru.garletia.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ru.garletia.AppTestRunner;
import ru.garletia.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void downloadSavesServedFileOrGivesEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String saved = Utils.saveCaptcha(context, Config.URL_NEWS_RSS);
        // The path is passed as the message, so a failure shows where the file went.
        assertTrue(saved, saved.endsWith("/captcha.img"));
        assertTrue(new String(Files.readAllBytes(Paths.get(saved)), StandardCharsets.UTF_8)
                .contains("<rss"));

        assertEquals("", Utils.saveCaptcha(context, Config.URL_TSU_ENDPOINT + "news/404.html"));
        assertEquals("", HttpUtils.downloadImage(Config.URL_NEWS_RSS, context.getCacheDir() + "/absent", "a.img"));
    }
}
