package ru.garletia.network;

import retrofit.Endpoint;

/**
 * Endpoint whose URL can be changed between requests; Retrofit reads it when each request is built.
 */
public class DynamicEndpoint implements Endpoint {
    private String mUrl;

    public DynamicEndpoint(String url) {
        mUrl = url;
    }

    /**
     * Takes effect for the next request that is built. Requests already built keep the URL they
     * were given.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getName() {
        // The name is fixed; only the URL changes.
        return "default";
    }
}
