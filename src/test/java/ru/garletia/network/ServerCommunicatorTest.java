/*
 * Tests ServerCommunicator, taken from App.inst(), against the stub server. The first test removes
 * the active network and expects both the news and progress calls to fail with
 * NoConnectivityException. The second writes one news row and checks that the news link still
 * points at Config.URL_TSU_ENDPOINT when getProgress is called after the news observable is made
 * but before it is subscribed.
 */
package ru.garletia.network;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.garletia.App;
import ru.garletia.AppTestRunner;
import ru.garletia.Config;
import ru.garletia.TestData;
import ru.garletia.model.NewsItem;
import ru.garletia.network.exception.NoConnectivityException;
import ru.garletia.ui.fragment.NewsFragmentTest;
import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ServerCommunicatorTest {

    @Test
    public void withoutNetworkEveryCallFailsWithNoConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServerCommunicator communicator = App.inst().getCommunicator();
        TestSubscriber<Object> news = new TestSubscriber<>();
        TestSubscriber<Object> progress = new TestSubscriber<>();
        communicator.getNews().subscribe(news);
        communicator.getProgress("777").subscribe(progress);
        // Each wait lasts at most 5 s. If no event arrives, the assertError below fails.
        news.awaitTerminalEvent(5, TimeUnit.SECONDS);
        progress.awaitTerminalEvent(5, TimeUnit.SECONDS);
        news.assertError(NoConnectivityException.class);
        progress.assertError(NoConnectivityException.class);
    }

    @Test
    public void newsGoesToTheSiteWhenProgressIsAskedBeforeItRuns() throws Exception {
        TestData.write("news.tsv", NewsFragmentTest.HEADER, NewsFragmentTest.ROW_1);
        ServerCommunicator communicator = App.inst().getCommunicator();
        Observable<NewsItem.Response> news = communicator.getNews();
        // The progress observable is made and never subscribed. Only the call's effect on the
        // communicator matters here.
        communicator.getProgress("777");
        // toBlocking().single() subscribes to news only now, after getProgress, and fails unless
        // exactly one response is emitted.
        String link = news.toBlocking().single().getChannel().getNewsList().get(0).getUrl();
        assertTrue(link, link.startsWith(Config.URL_TSU_ENDPOINT));  // the feed links back to the host asked
    }
}
