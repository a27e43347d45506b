/*
 * Declares the backend endpoints as Retrofit methods that return RxJava Observables, and builds
 * the one client they share. Nothing is sent until an Observable is subscribed, and each
 * subscription makes its own HTTP call. ApiFactory.create sends each call first through an
 * interceptor that stamps the token, then through the shared ProgressTracker, then to the network.
 * Paths and field names are sent exactly as written here, so they must match what the server
 * expects.
 */
package com.ralbelio.www;

import com.google.gson.Gson;
import com.ralbelio.www.model.GsonConverterFactory;
import com.ralbelio.www.model.beans.BannerData;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.CarDetailData;
import com.ralbelio.www.model.beans.DateData;
import com.ralbelio.www.model.beans.FavCarItemData;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.ModelData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.OrderData;
import com.ralbelio.www.model.beans.ProtectedRecordData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.TitlesData;
import com.ralbelio.www.model.beans.TokenData;
import com.ralbelio.www.model.beans.UploadImgData;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.model.beans.VehicleData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's backend. Requests are form posts (reads without parameters are GETs); the logged-in
 * user's token goes with every request in the "token" header. Every answer is a ResponseData.
 */
public interface DataApi {

    @FormUrlEncoded
    @POST("api/user/auth-login")
    Observable<ResponseData<TokenData>> loginByParams(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/common/send-code")
    Observable<ResponseData<TokenData>> sendSmsCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/user/login")
    Observable<ResponseData<TokenData>> loginByPassword(@Field("phone") String phone, @Field("pwd") String pwd);

    @FormUrlEncoded
    @POST("api/user/reset-pwd")
    Observable<ResponseData<TokenData>> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("pwd") String pwd);

    /**
     * Answers with the nested OrderData.Res, not with the OrderData that getOrderList returns.
     */
    @FormUrlEncoded
    @POST("api/appoint/appoint-info")
    Observable<ResponseData<OrderData.Res>> getOrderDetail(@Field("appoint_id") String appointId);

    @FormUrlEncoded
    @POST("api/user/reg")
    Observable<ResponseData<TokenData>> registerByParams(@FieldMap Map<String, String> params);

    /**
     * A GET without parameters. getSubVehicleInfo, getHotBrands, getMyCarList and getUserInfo
     * likewise send only the token header.
     */
    @GET("api/vehicle/search-log")
    Observable<ResponseData<TitlesData[]>> getSearchLog();

    @GET("api/appuser/sub-vehicle-info")
    Observable<ResponseData<MyCarInfoData.CarInfo>> getSubVehicleInfo();

    @FormUrlEncoded
    @POST("api/config/brand-list")
    Observable<ResponseData<TitlesData>> getBrandsByKeyword(@Field("keyword") String keyword);

    /**
     * Declared with the raw ResponseData, so this interface gives the data part no type, as with
     * every method that returns plain ResponseData.
     */
    @FormUrlEncoded
    @POST("api/appuser/feedback")
    Observable<ResponseData> postFeedback(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/appuser/del-address")
    Observable<ResponseData> deleteAddress(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/appoint/cancel-appoint")
    Observable<ResponseData> cancelOrder(@Field("appoint_id") String appointId);

    /**
     * Sends one field and its new value per call, so changing several fields takes several calls.
     */
    @FormUrlEncoded
    @POST("api/appuser/update-profile")
    Observable<ResponseData> updateProfile(@Field("field") String field, @Field("value") String value, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("api/appuser/sub-vehicle")
    Observable<ResponseData> subscribeVehicle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/appoint/appoint-log")
    Observable<ResponseData<ProtectedRecordData>> getProtectedRecords(@Field("vehicle_id") String vehicleId, @Field("page") String page);

    @FormUrlEncoded
    @POST("api/appoint/confirm-appoint")
    Observable<ResponseData> confirmOrder(@Field("appoint_id") String appointId);

    @FormUrlEncoded
    @POST("api/appoint/appoint-maintain")
    Observable<ResponseData> submitAppointMaintain(@FieldMap Map<String, String> params);

    @GET("api/web/hot-brand")
    Observable<ResponseData<BrandListData.Res[]>> getHotBrands();

    @FormUrlEncoded
    @POST("api/web/brand-list-all")
    Observable<ResponseData<BrandListData>> getAllBrands(@Field("rpp") String rpp);

    @FormUrlEncoded
    @POST("api/appuser/collect-vehicle-list")
    Observable<ResponseData<FavCarItemData>> getFavoriteCars(@Field("app_user_id") String userId, @Field("rpp") String rpp);

    @FormUrlEncoded
    @POST("api/config/vehicle-model-list")
    Observable<ResponseData<VehicleData>> getVehicleList(@Field("rpp") String rpp, @Field("brand_id") String brandId);

    @FormUrlEncoded
    @POST("api/config/model-list")
    Observable<ResponseData<ModelData>> getModelList(@Field("rpp") String rpp, @Field("vehicle_model_id") String vehicleModelId);

    @FormUrlEncoded
    @POST("api/vehicle/vehicle-info")
    Observable<ResponseData<CarDetailData>> getCarDetail(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/vehicle/save-user-vehicle")
    Observable<ResponseData> createVehicle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/web/consult-price")
    Observable<ResponseData> consultPrice(@Field("id") String id, @Field("name") String name, @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/appoint/appoint-project")
    Observable<ResponseData<MyCarInfoData.Project>> getMaintainProjects(@Field("appoint_type") String appointType, @Field("rpp") String rpp);

    @FormUrlEncoded
    @POST("api/appoint/mileage-project")
    Observable<ResponseData<MyCarInfoData.Project[]>> getMileageProjects(@Field("mileage") String mileage, @Field("vehicle_id") String vehicleId);

    @FormUrlEncoded
    @POST("api/appoint/vehicle")
    Observable<ResponseData<MyCarInfoData.CarInfo>> getAppointVehicle(@Field("vehicle_id") String vehicleId);

    @FormUrlEncoded
    @POST("api/vehicle/assess")
    Observable<ResponseData<MyCarInfoData>> submitAssessment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/vehicle/del-user-vehicle")
    Observable<ResponseData> deleteVehicle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/vehicle/roadside-assistance")
    Observable<ResponseData> requestRoadsideAssistance(@Field("phone") String phone, @Field("code") String code, @Field("lng") String lng, @Field("lat") String lat, @Field("addr") String addr);

    @FormUrlEncoded
    @POST("api/vehicle/assess-info")
    Observable<ResponseData<MyCarInfoData>> getAssessInfo(@Field("id") String id);

    /**
     * Retrofit keeps the List type argument from the method signature, so the converter receives
     * List<DateData> and parses the data part as an array of DateData.
     */
    @FormUrlEncoded
    @POST("api/appoint/time-table")
    Observable<ResponseData<List<DateData>>> getTimeTable(@Field("appoint_type") String appointType, @Field("date") String date);

    @FormUrlEncoded
    @POST("api/appoint/urge")
    Observable<ResponseData<MessageData>> urgeAppointment(@Field("appoint_id") String appointId);

    @FormUrlEncoded
    @POST("api/appuser/collect-vehicle")
    Observable<ResponseData> collectVehicle(@Field("id") String id);

    /** Sets ("1") or unsets ("0") the push client id of the logged-in user. */
    @FormUrlEncoded
    @POST("api/appuser/push-cid")
    Observable<ResponseData> bindPushId(@Field("cid") String cid, @Field("status") String status);

    @FormUrlEncoded
    @POST("api/appuser/un-collect-vehicle")
    Observable<ResponseData> uncollectVehicle(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/appuser/coupon-list")
    Observable<ResponseData> getCouponList(@Field("uid") String uid);

    /**
     * The Java parameter is named group but goes out as the form field id. VehicleModel.blockWeb
     * passes its banner group here.
     */
    @FormUrlEncoded
    @POST("api/web/block")
    Observable<ResponseData<BannerData[]>> getBanners(@Field("id") String group);

    @FormUrlEncoded
    @POST("api/appuser/message")
    Observable<ResponseData<MessageData>> getMessageList(@Field("page") String page);

    @GET("api/vehicle/user-vehicle-list")
    Observable<ResponseData<MyCarInfoData>> getMyCarList();

    @GET("api/appuser/user-info")
    Observable<ResponseData<UserData>> getUserInfo();

    @FormUrlEncoded
    @POST("api/appuser/order-list")
    Observable<ResponseData<OrderData>> getOrderList(@Field("status") String status, @Field("page") String page);

    /**
     * Its parameters come as a map, so the caller decides which fields are sent; getBuyCarsList
     * works the same way.
     */
    @FormUrlEncoded
    @POST("api/web/app-news-list")
    Observable<ResponseData<MainNewsData>> getNewsList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/vehicle/vehicle-list")
    Observable<ResponseData<BuyCarsData>> getBuyCarsList(@FieldMap Map<String, String> params);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * Each RequestBody in the map becomes a part named by its key, next to the file part.
     * ProgressTracker wraps the whole multipart body, so upload progress counts all the parts.
     */
    @Multipart
    @POST("api/common/upload-img")
    Observable<ResponseData<UploadImgData>> uploadImage(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    class ApiFactory {
        public static DataApi create(Gson gson) {
            // The token is read at each request, so a login or logout takes effect at once.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // header() replaces any token header already on the request instead of
                        // adding a second one. OkHttp rejects a null value, so getToken must
                        // return a String even when nobody is logged in.
                        Request request = chain.request().newBuilder()
                                .header("token", App.userPrefs.getToken())
                                .build();
                        // The stamped request goes on to ProgressTracker, which is a network
                        // interceptor. So it sees the final request and runs again for each
                        // redirect or retry.
                        return chain.proceed(request);
                    })
                    .addNetworkInterceptor(ProgressTracker.instance)
                    .build();
            // Relative paths such as api/user/login resolve against this base URL, which Retrofit
            // requires to end in a slash.
            return new Retrofit.Builder()
                    .baseUrl(App.instance.getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.createWith(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(DataApi.class);
        }
    }
}
