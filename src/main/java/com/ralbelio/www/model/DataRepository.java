/*
 * Exposes the app's remote calls as RxJava Observables through one lazily created singleton. Most
 * methods hand their arguments to the data service from AppComponents and return its Observable
 * unchanged. Messages, cars, user info, orders, news and the buy-cars list also store responses
 * with code 1 in CacheManager and set a MemoryStore flag, both under a key from buildCacheKey.
 * They then join the network call with a cache read, parsed by TypedJsonParser, and keep the first
 * non-null value. Image upload sends one multipart request per path and zips the replies into one
 * summary code. File download streams a body to disk and reports progress through ProgressTracker.
 */
package com.ralbelio.www.model;

import android.text.TextUtils;
import android.util.Base64;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.ralbelio.www.App;
import com.ralbelio.www.ProgressTracker;
import com.ralbelio.www.model.beans.AMapLocationBean;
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
import com.ralbelio.www.util.ImageCompressor;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.FuncN;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.MalformedParameterizedTypeException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one CacheManager and one MemoryStore reference for its whole lifetime, and every cached
 * read path shares them. A cache entry and the boolean flag under the same key are written
 * together.
 */
public class DataRepository {
    private static DataRepository instance;
    /**
     * Sentinel that buildCacheKey returns for any params page other than "1". getNewsList and
     * getBuyCarsList compare against it to skip writing to the cache.
     */
    private static final String NO_CACHE_KEY = "0";
    private static final String CONTENT_TYPE_TEXT = "text/plain";
    private static final String CONTENT_TYPE_FORM_DATA = "multipart/form-data";
    private AppComponents api;
    private CacheManager cache;
    /**
     * Used as boolean flags keyed by cache key. A flag is set to true right after the matching
     * entry is put into the cache, and it is read back and passed as the second argument of
     * cache.getValue.
     */
    private MemoryStore timestamps;

    /**
     * Forces the singleton to be built eagerly, so the constructor captures App's current statics
     * at a chosen point rather than on the first data request.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Lazy and unsynchronized. The first call must come after App.instance and App.memoryStore are
     * set, because the constructor captures them once.
     */
    public static DataRepository getInstance() {
        if (instance == null) {
            instance = new DataRepository();
        }
        return instance;
    }

    /**
     * Called only from getInstance. Because the instance is new, api is always null here, so
     * AppComponents.getInstance is always called with App.instance.
     */
    private DataRepository() {
        if (api == null) {
            api = AppComponents.getInstance(App.instance);
        }
        cache = CacheManager.getInstance();
        // Holds the MemoryStore reference present at construction. A later reassignment of
        // App.memoryStore is not seen here.
        timestamps = App.memoryStore;
    }

    /**
     * Returns the shared Gson from AppComponents, the same one TypedJsonParser uses to read cached
     * JSON.
     */
    public Gson getGson() {
        return AppComponents.getGson();
    }


    /**
     * Calls the place-around endpoint with the configured map key and fixed literal arguments,
     * then emits only the result's pois list. Unlike the other cached methods, it writes the whole
     * raw result and its flag under the literal path on every emitted result, with no code check.
     */
    public Observable<ArrayList<AMapLocationBean>> searchNearbyPlaces(String key, String location, String radius) {
        return AppComponents.getAmapService()
                .searchAround(App.mapKey, key, location, "", "distance", "json", "10", radius, "all", "")
                .map(new Func1<AMapLocationBean, ArrayList<AMapLocationBean>>() {
                    @Override
                    public ArrayList<AMapLocationBean> call(AMapLocationBean result) {
                        cache.put("/v3/place/around", result);
                        timestamps.setBoolean("/v3/place/around", true);
                        return result.pois;
                    }
                });
    }


    /**
     * Like this one, the methods down to getBanners forward to the data service with no caching or
     * mapping. A few add fixed literal arguments or turn an int page into a string.
     */
    public Observable<ResponseData<TokenData>> loginByParams(Map<String, String> params) {
        return AppComponents.getDataService().loginByParams(params);
    }

    public Observable<ResponseData<TokenData>> sendSmsCode(String phone) {
        return AppComponents.getDataService().sendSmsCode(phone);
    }

    public Observable<ResponseData<TokenData>> loginByPassword(String phone, String password) {
        return AppComponents.getDataService().loginByPassword(phone, password);
    }

    public Observable<ResponseData<TokenData>> resetPassword(String phone, String code, String password) {
        return AppComponents.getDataService().resetPassword(phone, code, password);
    }

    public Observable<ResponseData<OrderData.Res>> getOrderDetail(String orderId) {
        return AppComponents.getDataService().getOrderDetail(orderId);
    }

    public Observable<ResponseData<TokenData>> registerByParams(Map<String, String> params) {
        return AppComponents.getDataService().registerByParams(params);
    }

    public Observable<ResponseData<TitlesData[]>> getSearchLog() {
        return AppComponents.getDataService().getSearchLog();
    }

    public Observable<ResponseData<MyCarInfoData.CarInfo>> getSubVehicleInfo() {
        return AppComponents.getDataService().getSubVehicleInfo();
    }

    public Observable<ResponseData<TitlesData>> getBrandsByKeyword(String keyword) {
        return AppComponents.getDataService().getBrandsByKeyword(keyword);
    }

    public Observable<ResponseData> postFeedback(Map<String, String> params) {
        return AppComponents.getDataService().postFeedback(params);
    }

    public Observable<ResponseData> deleteAddress(String id) {
        return AppComponents.getDataService().deleteAddress(id);
    }

    public Observable<ResponseData> cancelOrder(String orderId) {
        return AppComponents.getDataService().cancelOrder(orderId);
    }

    public Observable<ResponseData> updateProfile(String field, String value, String userId) {
        return AppComponents.getDataService().updateProfile(field, value, userId);
    }

    public Observable<ResponseData> subscribeVehicle(Map<String, String> params) {
        return AppComponents.getDataService().subscribeVehicle(params);
    }

    /**
     * The int page is converted to its decimal string before forwarding, e.g. 3 becomes "3".
     */
    public Observable<ResponseData<ProtectedRecordData>> getProtectedRecords(String vehicleId, int page) {
        return AppComponents.getDataService().getProtectedRecords(vehicleId, String.valueOf(page));

    }

    public Observable<ResponseData> confirmOrder(String orderId) {
        return AppComponents.getDataService().confirmOrder(orderId);

    }

    public Observable<ResponseData> submitAppointMaintain(Map<String, String> params) {
        return AppComponents.getDataService().submitAppointMaintain(params);

    }

    public Observable<ResponseData<BrandListData.Res[]>> getHotBrands() {
        return AppComponents.getDataService().getHotBrands();
    }

    public Observable<ResponseData<BrandListData>> getAllBrands() {
        // Forwards with a fixed literal argument; getFavoriteCars, getVehicleList, getModelList
        // and getMaintainProjects do the same.
        return AppComponents.getDataService().getAllBrands(("100"));
    }

    public Observable<ResponseData<FavCarItemData>> getFavoriteCars(String userId) {
        return AppComponents.getDataService().getFavoriteCars(userId, "10");
    }

    public Observable<ResponseData<VehicleData>> getVehicleList(String brandId) {
        return AppComponents.getDataService().getVehicleList("100", brandId);
    }

    public Observable<ResponseData<ModelData>> getModelList(String vehicleId) {
        return AppComponents.getDataService().getModelList("100", vehicleId);
    }

    public Observable<ResponseData<CarDetailData>> getCarDetail(String vehicleId) {
        return AppComponents.getDataService().getCarDetail(vehicleId);
    }

    public Observable<ResponseData> createVehicle(Map<String, String> params) {
        return AppComponents.getDataService().createVehicle(params);
    }

    public Observable<ResponseData> consultPrice(String vehicleId, String name, String phone, String code) {
        return AppComponents.getDataService().consultPrice(vehicleId, name, phone, code);
    }

    public Observable<ResponseData<MyCarInfoData.Project>> getMaintainProjects(String appointType) {
        return AppComponents.getDataService().getMaintainProjects(appointType, "1000");
    }

    public Observable<ResponseData<MyCarInfoData.Project[]>> getMileageProjects(String mileage, String vehicleId) {
        return AppComponents.getDataService().getMileageProjects(mileage, vehicleId);
    }

    public Observable<ResponseData<MyCarInfoData.CarInfo>> getAppointVehicle(String vehicleId) {
        return AppComponents.getDataService().getAppointVehicle(vehicleId);
    }

    public Observable<ResponseData<MyCarInfoData>> submitAssessment(Map<String, String> params) {
        return AppComponents.getDataService().submitAssessment(params);

    }

    public Observable<ResponseData> deleteVehicle(Map<String, String> params) {
        return AppComponents.getDataService().deleteVehicle(params);

    }

    public Observable<ResponseData> requestRoadsideAssistance(String phone, String code, String lng, String lat, String addr) {
        return AppComponents.getDataService().requestRoadsideAssistance(phone, code, lng, lat, addr);
    }

    public Observable<ResponseData<MyCarInfoData>> getAssessInfo(String assessId) {
        return AppComponents.getDataService().getAssessInfo(assessId);
    }

    public Observable<ResponseData<List<DateData>>> getTimeTable(String appointType, String date) {
        return AppComponents.getDataService().getTimeTable(appointType, date);
    }

    public Observable<ResponseData<MessageData>> urgeAppointment(String appointId) {
        return AppComponents.getDataService().urgeAppointment(appointId);
    }

    public Observable<ResponseData> collectVehicle(String vehicleId) {
        return AppComponents.getDataService().collectVehicle(vehicleId);
    }

    public Observable<ResponseData> bindPushId(String clientId, String status) {
        return AppComponents.getDataService().bindPushId(clientId, status);
    }

    public Observable<ResponseData> uncollectVehicle(String vehicleId) {
        return AppComponents.getDataService().uncollectVehicle(vehicleId);
    }

    public Observable<ResponseData> getCouponList(String userId) {
        return AppComponents.getDataService().getCouponList(userId);
    }

    public Observable<ResponseData<BannerData[]>> getBanners(String group) {
        return AppComponents.getDataService().getBanners(group);
    }


    /**
     * Network first: the cache branch is subscribed only if the network Observable completes
     * without a non-null response. A network error ends the concat before cacheData is subscribed,
     * so a failed request gets no fallback. The key is per user: logged in with uid 42 it is
     * "uid_42_/api/appuser/message", and logged out it is "_/api/appuser/message".
     */
    public Observable<ResponseData<MessageData>> getMessageList(String page) {
        final String CACHE_PATH = buildCacheKey(null, null, "/api/appuser/message", true);
        // Snapshot of the flag taken when the method is called. A write by the network branch of
        // this same subscription does not change what the cache branch receives.
        boolean hasCache = timestamps.getBoolean(CACHE_PATH);
        Observable<ResponseData<MessageData>> networkData = AppComponents.getDataService().getMessageList(page)
                .map(new Func1<ResponseData<MessageData>, ResponseData<MessageData>>() {
                    @Override
                    public ResponseData<MessageData> call(ResponseData<MessageData> result) {
                        // Only code 1 responses are cached. Any other code is still emitted, and
                        // because it is non-null, takeFirst accepts it and the cache is never
                        // read.
                        if (result.code == 1) {
                            cache.put(CACHE_PATH, result);
                            timestamps.setBoolean(CACHE_PATH, true);
                        }
                        return result;
                    }
                });

        // parseJson turns an empty string into a null emission, which takeFirst skips. The
        // trailing {} makes an anonymous subclass, so TypedJsonParser can recover the target type.
        Observable<ResponseData<MessageData>> cacheData = cache.getValue(CACHE_PATH, hasCache)
                .flatMap(new TypedJsonParser<ResponseData<MessageData>>() {
                }::parseJson);

        // If neither source yields a non-null value, takeFirst completes without emitting
        // anything.
        return Observable
                .concat(networkData, cacheData)
                .takeFirst(new Func1<ResponseData<MessageData>, Boolean>() {
                    @Override
                    public Boolean call(ResponseData<MessageData> sysNewsPageResp) {
                        return sysNewsPageResp != null;
                    }
                });
    }

    /**
     * fromCache picks the order. With true, the cache is tried first and a stored non-null
     * response means the network call is never made; with false, the network goes first and the
     * cache is the fallback. Both orders keep only the first non-null value.
     */
    public Observable<ResponseData<MyCarInfoData>> getMyCarList(boolean fromCache) {
        final String CACHE_PATH = buildCacheKey(null, null, "/api/vehicle/user-vehicle-list", true);
        boolean hasCache = timestamps.getBoolean(CACHE_PATH);

        Observable<ResponseData<MyCarInfoData>> cacheData = cache.getValue(CACHE_PATH, hasCache)
                .flatMap(new TypedJsonParser<ResponseData<MyCarInfoData>>() {
                }::parseJson);

        Observable<ResponseData<MyCarInfoData>> networkData = AppComponents.getDataService().getMyCarList()
                .map(new Func1<ResponseData<MyCarInfoData>, ResponseData<MyCarInfoData>>() {
                    @Override
                    public ResponseData<MyCarInfoData> call(ResponseData<MyCarInfoData> result) {
                        if (result.code == 1) {
                            // Derived fields are set before cache.put, so they are part of the
                            // object handed to the cache as well as the one emitted.
                            for (MyCarInfoData.CarInfo info : result.data.carInfoList) {
                                // Joins brand, vehicle model and model text with single spaces;
                                // for example "A", "B" and "C" give "A B C".
                                info.title = new StringBuilder(info.brand_text).append(" ").append(info.vehicle_model_text).append(" ").append(info.model_text).toString();
                                if (info.nextMaintainProject != null && info.nextMaintainProject.size() > 0) {
                                    StringBuilder sb = new StringBuilder();
                                    for (MyCarInfoData.Project project : info.nextMaintainProject) {
                                        sb.append(project.project_name).append(",");
                                    }
                                    // The loop leaves a trailing comma that deleteCharAt removes:
                                    // "Oil" and "Filter" give "Oil,Filter," and then "Oil,Filter".
                                    // The size check above keeps sb non-empty, so length() - 1 is
                                    // never -1.
                                    info.project = sb.deleteCharAt(sb.length() - 1).toString();
                                }
                                // titles is created only if the response lacks it, then gets one
                                // entry per car, pairing vehicleId with licensePlate in list
                                // order, appended to any existing entries.
                                if (result.data.titles == null)
                                    result.data.titles = new ArrayList<>();
                                MessageData title = new MessageData(info.vehicleId, info.licensePlate);
                                result.data.titles.add(title);
                            }
                            cache.put(CACHE_PATH, result);
                            timestamps.setBoolean(CACHE_PATH, true);
                        }
                        return result;
                    }
                });

        return fromCache ? Observable
                .concat(cacheData, networkData)
                .takeFirst(new Func1<ResponseData<MyCarInfoData>, Boolean>() {
                    @Override
                    public Boolean call(ResponseData<MyCarInfoData> sysNewsPageResp) {
                        return sysNewsPageResp != null;
                    }
                }) : Observable
                .concat(networkData, cacheData)
                .takeFirst(new Func1<ResponseData<MyCarInfoData>, Boolean>() {
                    @Override
                    public Boolean call(ResponseData<MyCarInfoData> sysNewsPageResp) {
                        return sysNewsPageResp != null;
                    }
                });
    }

    /**
     * Same network-first, code-1-only caching as getMessageList, keyed per logged-in user.
     */
    public Observable<ResponseData<UserData>> getUserInfo() {
        final String CACHE_PATH = buildCacheKey(null, null, "/api/appuser/user-info", true);
        boolean hasCache = timestamps.getBoolean(CACHE_PATH);
        Observable<ResponseData<UserData>> networkData = AppComponents.getDataService().getUserInfo()
                .map(new Func1<ResponseData<UserData>, ResponseData<UserData>>() {
                    @Override
                    public ResponseData<UserData> call(ResponseData<UserData> result) {
                        if (result.code == 1) {
                            cache.put(CACHE_PATH, result);
                            timestamps.setBoolean(CACHE_PATH, true);
                        }
                        return result;
                    }
                });

        Observable<ResponseData<UserData>> cacheData = cache.getValue(CACHE_PATH, hasCache)
                .flatMap(new TypedJsonParser<ResponseData<UserData>>() {
                }::parseJson);

        return Observable
                .concat(networkData, cacheData)
                .takeFirst(new Func1<ResponseData<UserData>, Boolean>() {
                    @Override
                    public Boolean call(ResponseData<UserData> sysNewsPageResp) {
                        return sysNewsPageResp != null;
                    }
                });
    }

    public Observable<ResponseData<OrderData>> getOrderList(String status, int page) {
        // Status and page form the type part of the key, so each pair is a separate entry. Status
        // "2", page 3 and uid 42 give "2_3uid_42_/api/appuser/order-list". Unlike the params path
        // of buildCacheKey, later pages are cached too.
        final String CACHE_PATH = buildCacheKey(null, status + "_" + page, "/api/appuser/order-list", true);
        boolean hasCache = timestamps.getBoolean(CACHE_PATH);
        Observable<ResponseData<OrderData>> networkData = AppComponents.getDataService().getOrderList(status, String.valueOf(page))
                .map(new Func1<ResponseData<OrderData>, ResponseData<OrderData>>() {
                    @Override
                    public ResponseData<OrderData> call(ResponseData<OrderData> result) {
                        if (result.code == 1) {
                            for (OrderData.Res res : result.data.res) {
                                if (res.project != null) {
                                    // Arrays.toString gives "[a, b]". Dropping the first character
                                    // and every "]" and "," leaves "a b", so names end up
                                    // separated by spaces; any "]" or "," inside a name is removed
                                    // as well.
                                    String names = Arrays.toString(res.project).substring(1).replace("]", "").replace(",", "");
                                    res.projectNames = names;
                                }
                                // appoint_type must be non-null since equals is called on it.
                                // Values other than "1", "2" and "3" leave appointTypeName as
                                // received.
                                if (res.appoint_type.equals("1")) {
                                    res.appointTypeName = "预约保养";
                                } else if (res.appoint_type.equals("2")) {
                                    res.appointTypeName = "预约美容";
                                } else if (res.appoint_type.equals("3")) {
                                    res.appointTypeName = "钣金油漆";
                                }
                                // Statuses outside 1 to 4 leave statusName as received.
                                switch (res.status) {
                                    case 1:
                                        res.statusName = "预约";
                                        break;
                                    case 2:
                                        res.statusName = "取消预约";
                                        break;
                                    case 3:
                                        res.statusName = "到店";
                                        break;
                                    case 4:
                                        res.statusName = "交易成功";
                                        break;
                                }
                            }
                            cache.put(CACHE_PATH, result);
                            timestamps.setBoolean(CACHE_PATH, true);
                        }
                        return result;
                    }
                });

        Observable<ResponseData<OrderData>> cacheData = cache.getValue(CACHE_PATH, hasCache)
                .flatMap(new TypedJsonParser<ResponseData<OrderData>>() {
                }::parseJson);

        return Observable
                .concat(networkData, cacheData)
                .takeFirst(new Func1<ResponseData<OrderData>, Boolean>() {
                    @Override
                    public Boolean call(ResponseData<OrderData> sysNewsPageResp) {
                        return sysNewsPageResp != null;
                    }
                });
    }

    public Observable<ResponseData<MainNewsData>> getNewsList(Map<String, String> params, String type) {
        // Keys are shared across users because withUserId is false. When the key is NO_CACHE_KEY
        // (a page other than "1"), the network result passes through without being cached, but the
        // cache branch is still built with key "0" as the fallback.
        final String CACHE_PATH = buildCacheKey(params, type, "/api/web/app-news-list", false);

        Observable<ResponseData<MainNewsData>> networkData = CACHE_PATH.equals(NO_CACHE_KEY)
                ? AppComponents.getDataService().getNewsList(params)
                : AppComponents.getDataService().getNewsList(params)
                .map(new Func1<ResponseData<MainNewsData>, ResponseData<MainNewsData>>() {
                    @Override
                    public ResponseData<MainNewsData> call(ResponseData<MainNewsData> result) {
                        if (result.code == 1) {
                            cache.put(CACHE_PATH, result);
                            timestamps.setBoolean(CACHE_PATH, true);
                        }
                        return result;
                    }
                });

        // The flag is read when the method is called, like hasCache in the other methods.
        Observable<ResponseData<MainNewsData>> cacheData = cache.getValue(CACHE_PATH, timestamps.getBoolean(CACHE_PATH))
                .flatMap(new TypedJsonParser<ResponseData<MainNewsData>>() {
                }::parseJson);

        return Observable
                .concat(networkData, cacheData)
                .takeFirst(new Func1<ResponseData<MainNewsData>, Boolean>() {
                    @Override
                    public Boolean call(ResponseData<MainNewsData> sysNewsPageResp) {
                        return sysNewsPageResp != null;
                    }
                });
    }

    public Observable<ResponseData<BuyCarsData>> getBuyCarsList(boolean fromCache, Map<String, String> params, String type) {
        Observable<ResponseData<BuyCarsData>> data;
        // With fromCache false, the bare network Observable is returned, with no caching and no
        // fallback. With true, it follows the same network-then-cache flow and later-page handling
        // as getNewsList.
        if (!fromCache) {
            data = AppComponents.getDataService().getBuyCarsList(params);
        } else {
            final String CACHE_PATH = buildCacheKey(params, type, "/api/vehicle/vehicle-list", false);

            Observable<ResponseData<BuyCarsData>> networkData = CACHE_PATH.equals(NO_CACHE_KEY)
                    ? AppComponents.getDataService().getBuyCarsList(params)
                    : AppComponents.getDataService().getBuyCarsList(params)
                    .map(new Func1<ResponseData<BuyCarsData>, ResponseData<BuyCarsData>>() {
                        @Override
                        public ResponseData<BuyCarsData> call(ResponseData<BuyCarsData> result) {
                            if (result.code == 1) {
                                cache.put(CACHE_PATH, result);
                                timestamps.setBoolean(CACHE_PATH, true);
                            }
                            return result;
                        }
                    });

            Observable<ResponseData<BuyCarsData>> cacheData = cache.getValue(CACHE_PATH, timestamps.getBoolean(CACHE_PATH))
                    .flatMap(new TypedJsonParser<ResponseData<BuyCarsData>>() {
                    }::parseJson);

            data = Observable
                    .concat(networkData, cacheData)
                    .takeFirst(new Func1<ResponseData<BuyCarsData>, Boolean>() {
                        @Override
                        public Boolean call(ResponseData<BuyCarsData> sysNewsPageResp) {
                            return sysNewsPageResp != null;
                        }
                    });
        }
        return data;
    }

    public Observable<Boolean> downloadFile(String url, ProgressListener listener, String dirPath, String fileName) {
        // Observable.just(0) defers the work until subscription. Each subscriber first gets
        // onProgress(0, 0) and the listener is registered with ProgressTracker, and only then is
        // the request made.
        return Observable.just(0)
                .flatMap(new Func1<Integer, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Integer data) {
                        if (listener != null) {
                            listener.onProgress(data, 0);
                            ProgressTracker.instance.setListener(listener);
                        }
                        return AppComponents.getDataService().downloadFile(url);
                    }
                })
                .map(new Func1<ResponseBody, Boolean>() {
                    @Override
                    public Boolean call(ResponseBody responseBody) {
                        // I/O failures while writing turn into false rather than an error. An
                        // error from the download request itself still reaches the subscriber as
                        // onError.
                        boolean result;
                        InputStream inputStream = null;
                        FileOutputStream out = null;
                        try {
                            byte data[] = new byte[2048];
                            int count;
                            inputStream = responseBody.byteStream();
                            File dir = new File(dirPath);
                            // The mkdirs result is not checked. If the directory can't be created,
                            // the FileOutputStream below throws FileNotFoundException and the
                            // result becomes false.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File file = new File(dir, fileName);
                            // An existing file with the same name is overwritten, not appended to.
                            // A failure midway leaves the partly written file on disk.
                            out = new FileOutputStream(file);
                            // Copies in 2048-byte chunks until read returns -1. A read can fill
                            // less than the buffer, hence write(data, 0, count).
                            while ((count = inputStream.read(data)) != -1) {
                                out.write(data, 0, count);
                            }
                            out.flush();
                            result = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            result = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = false;
                        } finally {
                            // Both streams are closed even after a failure; an error on close is
                            // only printed and does not change result.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }
                })
                ;
    }

    /**
     * An empty list returns just(null), one null emission with no request made. Otherwise each
     * path becomes an UploadImgData with its index, one upload Observable is built per record, and
     * zip waits for all of them before reducing them to one ResponseData with a summary code.
     */
    public Observable<ResponseData<UploadImgData>> uploadImages(final ArrayList<String> images, final ProgressListener listener) {
        // Resets the listener's lastPercent to 0 when the method is called, before any
        // subscription.
        if (listener != null)
            listener.lastPercent = 0;
        final int pageCount = images.size();
        if (pageCount <= 0) {

            return Observable.just(null);
        }
        // Shared by the steps of a subscription. map fills it, flatMap builds one request per
        // entry, and the zip function compares its size with the failure count.
        final ArrayList<UploadImgData> list = new ArrayList<>();
        return Observable.just(pageCount)
                .map(new Func1<Integer, Map>() {
                    @Override
                    public Map call(Integer integer) {
                        for (int i = 0; i < integer; i++) {
                            UploadImgData data = new UploadImgData();
                            data.index = i;
                            data.url = images.get(i);
                            list.add(data);
                        }
                        // Nothing is put into params here, so each request's text parts are only
                        // what a new ParamMap already holds.
                        ParamMap params = new ParamMap();
                        if (listener != null) {
                            listener.onProgress(integer, 0);
                            ProgressTracker.instance.setListener(listener);
                        }
                        return params;
                    }
                })
                .flatMap(new Func1<Map, Observable<ResponseData<UploadImgData>>>() {
                    @Override
                    public Observable<ResponseData<UploadImgData>> call(final Map params) {
                        // one upload per image, zipped into a single result
                        return Observable.zip((Iterable) Observable
                                .from(list)
                                .collect((Func0<ArrayList>) ArrayList::new, (observables, data) -> {
                                    // Each request swaps an error for a ResponseData with code 0
                                    // and no data, so one failed upload does not fail the zip and
                                    // is counted as a failed index instead. After each response,
                                    // progress is reported with the total and that image's index.
                                    // collect and toBlocking().single() only gather the request
                                    // Observables; zip is what subscribes to them.
                                    observables.add(AppComponents.getDataService().uploadImage(DataRepository.this.buildRequestBodies(params, CONTENT_TYPE_TEXT), DataRepository.createFilePart(data.url))
                                            .onErrorReturn(throwable -> {
                                                ResponseData resp = new ResponseData();
                                                resp.code = 0;
                                                return resp;
                                            })
                                            .map(resData -> {
                                                if (listener != null) {
                                                    listener.onProgress(pageCount, data.index);
                                                }
                                                return resData;
                                            }));
                                })
                                .toBlocking()
                                .single(), (FuncN<ResponseData>) arr -> {
                            // Reduces the per-image responses in index order. A code -1 from any
                            // image returns at once with code -1 and a fixed message, whatever the
                            // other results are.
                            ResponseData resp = new ResponseData();
                            resp.data = new com.ralbelio.www.model.beans.UploadImgData();
                            ((UploadImgData) resp.data).upImageCallbackUrls = new ArrayList<String>();
                            ArrayList<Integer> errorIndexs = new ArrayList<Integer>();
                            for (int i = 0; i < arr.length; i++) {
                                ResponseData response = (ResponseData) arr[i];
                                if (response.code == -1) {
                                    resp.code = -1;
                                    resp.msg = "请重新登录";
                                    return resp;
                                }

                                // Failure is judged by missing data, not by code, so the
                                // onErrorReturn placeholder or any reply without data counts as
                                // failed.
                                if (response.data == null) {
                                    errorIndexs.add(i);
                                } else {
                                    String url = ((UploadImgData) response.data).url;
                                    ((UploadImgData) resp.data).upImageCallbackUrls.add(url);
                                }
                            }
                            int len = list.size();
                            int el = errorIndexs.size();
                            // Summary codes: 0 when every image failed, 2 when some failed, and 1
                            // when none failed. For 2, the message lists the failed images'
                            // zero-based indices. For example, with 4 images where images 1 and 3
                            // fail, len is 4 and el is 2, so the code is 2 and the message embeds
                            // "[1, 3]".
                            if (len == el) {
                                resp.code = 0;
                                resp.msg = "图片上传失败";
                            } else if (el != 0) {
                                resp.code = 2;
                                resp.msg = "第" + errorIndexs.toString() + "张图片上传失败,请重新操作";
                            } else {
                                resp.code = 1;
                                resp.msg = "上传成功";
                            }
                            return resp;
                        });
                    }
                });
    }

    /**
     * Turns each string entry into a text RequestBody of the given mime type. Null values become
     * empty bodies, and empty keys are dropped by putPartIfValid.
     */
    private Map<String, RequestBody> buildRequestBodies(Map<String, String> params, String mimeType) {
        HashMap<String, RequestBody> requestBodies = new HashMap<String, RequestBody>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            DataRepository.this.putEncodedPart(requestBodies, key, value, mimeType);
        }
        return requestBodies;
    }

    private void putEncodedPart(
            Map partMap,
            String key,
            String value,
            String mimeType
    ) {
        RequestBody body = createRequestBody(value, mimeType);
        putPartIfValid(partMap, key, body);
    }

    /**
     * Never returns null: a null string is sent as an empty body.
     */
    private
    @android.support.annotation.NonNull
    RequestBody createRequestBody(String s, String type) {
        if (s == null) {
            s = "";
        }
        return RequestBody.create(MediaType.parse(type),
                s);
    }

    private void putPartIfValid(Map partMap, String key, RequestBody value) {
        // Skips null or empty keys. createRequestBody never returns null, so here only the key
        // decides.
        if (!TextUtils.isEmpty(key) && value != null) {
            partMap.put(key, value);
        }
    }

    /**
     * The path is trimmed before use. The part is named "upfile" and carries the original file
     * name, but its content is the byte array from ImageCompressor, not the file itself.
     */
    public static MultipartBody.Part createFilePart(String path) {
        File originalFile = new File(path.trim());
        String fileName = originalFile.getName();
        byte[] photo_byte = ImageCompressor.compressImage(originalFile.getAbsolutePath());
        return MultipartBody.Part.createFormData("upfile", fileName, RequestBody.create(MediaType.parse(CONTENT_TYPE_FORM_DATA),
                photo_byte));
    }

    // Pages after the first are not cached; their key is NO_CACHE_KEY.
    private String buildCacheKey(Map<String, String> params, String type, String extra, final boolean withUserId) {
        String keyword = "";
        if (params != null) {
            // A page other than "1" short-circuits to NO_CACHE_KEY. A params map without "page" is
            // treated as cacheable.
            if (params.containsKey("page"))
                if (!params.get("page").equals("1"))
                    return NO_CACHE_KEY;
            // Drops page and rpp so the key depends only on the remaining values. It then
            // Base64-encodes their list text, e.g. values a and b give the Base64 of "[a, b]".
            // Value order follows ParamMap's iteration order. The CRLF flag without NO_WRAP means
            // the encoded text carries CRLF line breaks.
            Map<String, String> keys = new ParamMap();
            keys.putAll(params);
            keys.remove("page");
            keys.remove("rpp");
            ArrayList<String> arrayList = new ArrayList<>(keys.values());
            keyword = Base64.encodeToString(arrayList.toString().getBytes(), Base64.CRLF);
        }
        final String key = keyword;
        final String dataType = type;
        final String dataName = extra;
        // Appends keyword, then type, then "uid_" plus the uid when withUserId is set and the user
        // is logged in, then "_" and the path. For example, an empty keyword, type "news" and no
        // user give "news_/api/web/app-news-list". The chain runs on the io scheduler, but
        // toBlocking().single() makes the caller wait, so the key is returned synchronously.
        return Observable.just(new StringBuilder())
                .map(new Func1<StringBuilder, String>() {
                    @Override
                    public String call(StringBuilder stringBuilder) {
                        if (key != null) stringBuilder.append(key);
                        if (dataType != null) stringBuilder.append(dataType);
                        if (withUserId && App.userPrefs.isLogin()) {
                            stringBuilder.append("uid_").append(App.userPrefs.getUid());
                        }
                        stringBuilder.append("_").append(dataName);
                        return stringBuilder.toString();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .toBlocking()
                .single();
    }

    /**
     * Parses cached JSON into T; subclass anonymously so T can be read from the generic superclass.
     */
    public static class TypedJsonParser<T> {
        /**
         * Shared Gson from AppComponents, captured when the parser is created.
         */
        final Gson gson;

        public TypedJsonParser() {
            this.gson = AppComponents.getGson();
        }

        /**
         * Emits exactly one value and then completes. A null or empty string gives null; otherwise
         * it gives the value Gson's adapter reads for the resolved type. An IOException during the
         * read becomes onError.
         */
        public Observable<T> parseJson(final String json) {
            return Observable.create((Observable.OnSubscribe<T>) subscriber -> {
                if (TextUtils.isEmpty(json)) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    JsonReader reader = gson.newJsonReader(new StringReader(json));
                    TypeAdapter adapter = gson.getAdapter(TypeToken.get(getResponseType()));
                    try {
                        T v = (T) adapter.read(reader);
                        subscriber.onNext(v);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            });
        }

        /**
         * Reads T from the anonymous subclass's generic superclass; for example, new
         * TypedJsonParser<ResponseData<UserData>>() {} gives ResponseData<UserData>. For a direct
         * instance, the generic superclass is Object, a plain Class, so the cast fails with
         * ClassCastException.
         */
        public final Type getResponseType()
                throws TypeNotPresentException, MalformedParameterizedTypeException {
            final ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
            return superclass.getActualTypeArguments()[0];
        }
    }

}
