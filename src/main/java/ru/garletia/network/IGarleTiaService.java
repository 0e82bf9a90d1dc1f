package ru.garletia.network;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

import ru.garletia.model.NewsItem;
import ru.garletia.model.ProgressItem;

import rx.Observable;

public interface IGarleTiaService {

    /**
     * Relative to the base URL of the adapter it is called through; ServerCommunicator keeps one
     * for the site (news) and one for the portal (progress).
     */
    @GET("/rss/news.xml")
    Observable<NewsItem.Response> getNews();

    @FormUrlEncoded
    @POST("/lk/android/AndroidProgress.php")
    Observable<ProgressItem.Response> getProgress(@Field("alaffair") String groupNum);
}
