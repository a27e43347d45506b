/*
 * Declares AMap's place search around a location as a Retrofit call that returns an RxJava
 * Observable, and builds the client for it. ApiFactory.create reads the base URL through
 * App.instance, so it may only run after App.onCreate has set that field. The given Gson parses
 * each answer into AMapLocationBean.
 */
package com.ralbelio.www;

import com.google.gson.Gson;
import com.ralbelio.www.model.GsonConverterFactory;
import com.ralbelio.www.model.beans.AMapLocationBean;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * AMap's web API: the place search around a location. It answers {status, info, count, pois[]}.
 */
public interface AmapApi {

    /**
     * All ten values go out as query parameters, and Retrofit leaves out any parameter whose value
     * is null.
     */
    @GET("v3/place/around")
    Observable<AMapLocationBean> searchAround(@Query("key") String key, @Query("location") String location,
                                              @Query("keywords") String keywords, @Query("types") String types,
                                              @Query("sortrule") String sortRule, @Query("output") String output,
                                              @Query("offset") String offset, @Query("page") String page,
                                              @Query("extensions") String extensions, @Query("city") String city);

    class ApiFactory {
        public static AmapApi create(Gson gson) {
            // Unlike DataApi's factory, this one sets no OkHttp client, so requests carry no token
            // header and report no progress.
            return new Retrofit.Builder()
                    .baseUrl(App.instance.getString(R.string.amap_base_url))
                    .addConverterFactory(GsonConverterFactory.createWith(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(AmapApi.class);
        }
    }
}
