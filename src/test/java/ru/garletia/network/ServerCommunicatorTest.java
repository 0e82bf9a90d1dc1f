package ru.garletia.network;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.garletia.App;
import ru.garletia.AppTestRunner;
import ru.garletia.network.exception.NoConnectivityException;
import rx.observers.TestSubscriber;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ServerCommunicatorTest {

    @Test
    public void withoutNetworkEveryCallFailsWithNoConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ServerCommunicator communicator = App.inst().getCommunicator();
        TestSubscriber<Object> news = new TestSubscriber<>();
        TestSubscriber<Object> progress = new TestSubscriber<>();
        communicator.getNews().subscribe(news);
        communicator.getProgress("777").subscribe(progress);
        news.awaitTerminalEvent(5, TimeUnit.SECONDS);
        progress.awaitTerminalEvent(5, TimeUnit.SECONDS);
        news.assertError(NoConnectivityException.class);
        progress.assertError(NoConnectivityException.class);
    }
}
