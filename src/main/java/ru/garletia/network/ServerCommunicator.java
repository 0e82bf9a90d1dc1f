/*
 * Builds two Retrofit services from one builder that parses responses as XML, logs requests and
 * responses in full, and sends every call through WrappedClient. Both services share the
 * converter, the error handler and the wrapping client, so the connectivity check covers news and
 * progress alike.
 */
package ru.garletia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import java.io.IOException;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

import ru.garletia.App;
import ru.garletia.Config;
import ru.garletia.model.NewsItem;
import ru.garletia.model.ProgressItem;
import ru.garletia.network.exception.NoConnectivityException;

import rx.Observable;

/**
 * Wraps the Retrofit service twice, once per host: the site's for news and the portal's for
 * progress, so a request never reads the other host's base URL.
 */
public class ServerCommunicator {
    private static final String LOG_TAG = "ServerCommunicator";
    /**
     * The portal's endpoint, the URL the communicator is built on (App gives it
     * Config.URL_API_ENDPOINT), read by the progress requests when they execute.
     */
    private DynamicEndpoint mDynamicEndpoint;
    private final IGarleTiaService mPortalService;
    private final IGarleTiaService mSiteService;

    /**
     * Only the portal service sees this change. The site service was built with a fixed endpoint,
     * so news requests keep their URL.
     */
    public void setEndpoint(String url) {
        mDynamicEndpoint.setUrl(url);
    }

    public ServerCommunicator(String endpointUrl) {
        mDynamicEndpoint = new DynamicEndpoint(endpointUrl);
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(mDynamicEndpoint)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new SimpleXmlConverter())
                .setErrorHandler(new RetrofitErrorHandler())
                .setClient(new WrappedClient(new OkClient()));
        mPortalService = builder.build().create(IGarleTiaService.class);
        // Reuses the builder after the first build. Swapping the endpoint here does not affect
        // mPortalService, which was already built with the dynamic endpoint.
        mSiteService = builder.setEndpoint(Config.URL_TSU_ENDPOINT).build().create(IGarleTiaService.class);
    }

    public Observable<NewsItem.Response> getNews() {
        return mSiteService.getNews();
    }

    public Observable<ProgressItem.Response> getProgress(String groupNum) {
        return mPortalService.getProgress(groupNum);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.inst().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as available. With no active network,
        // getActiveNetworkInfo returns null and the result is false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public class WrappedClient implements Client {
        Client wrappedClient;

        public WrappedClient(Client wrappedClient) {
            this.wrappedClient = wrappedClient;
        }

        @Override
        public Response execute(Request request) throws IOException {
            // Checked on every request made through either service, so going offline is caught per
            // call, before the wrapped OkClient runs.
            if (!isNetworkAvailable()) {
                throw new NoConnectivityException("No connectivity");
            }
            return wrappedClient.execute(request);
        }
    }

}
