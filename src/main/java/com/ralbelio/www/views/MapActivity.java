/*
 * Starts a high-accuracy location client when the map activates its location source, and keeps the
 * latest successful fix both as coordinates and as a ready-made list entry for the current place.
 * Once a fix has arrived, a search can start from three places: a finished camera move, the
 * location button, or a place returned from another screen. Each of them sets the search centre as
 * a "longitude,latitude" string and reloads from page one, and pulling up the list fetches the
 * next page. moveToLocation switches off the camera-triggered search for one event, so its own
 * reload is not doubled. Scrolling the list slides the map block up or back, and the Activity
 * lifecycle calls are forwarded to the MapView.
 */
package com.ralbelio.www.views;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.util.ImageCompressor;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.beans.AMapLocationBean;
import com.ralbelio.www.views.adapter.MapSearchAdapter;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.library.PullToRefreshBase;
import com.ralbelio.www.views.widgets.library.PullToRefreshRecycleView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Screen for choosing a place. The map's camera centre drives a nearby-place search, and the
 * results fill the list below the map. The selected item is returned to the caller. As
 * TouchInterceptor it tells swipe-back which touches land on the map.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener,LocationSource,SwipeBackLayout.TouchInterceptor {
    private MapView mapView = null;
    private AMap amap;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClientOption locationOption;
    private UiSettings uiSettings;
    /**
     * Last successful fix, kept so the location button can recentre on it and rebuild the search
     * centre.
     */
    private double longitude;
    private double latitude;
    private MapSearchAdapter adapter;
    private PullToRefreshRecycleView mRefreshView;
    private ImageView locationButton;
    /**
     * Stays null until the first fix or the first moveToLocation creates it.
     */
    private Marker centerMarker = null;
    /**
     * Result page for the search, starting at 1. reloadList resets it, a pull-up raises it, and a
     * failed pull-up lowers it again.
     */
    private int page = 1;
    /**
     * Passed unchanged to every search; nothing in this class assigns it.
     */
    private String keyword = "";
    /**
     * Held on the class rather than the instance, so failures counted by one instance of this
     * screen carry over to the next. It is set back to 0 each time the error is reported.
     */
    private static int locationErrorCount = 0;
    /**
     * moveToLocation clears this so that the end of its own animation does not start a second
     * search. The camera listener sets it back to true after every finished move, so one clear
     * suppresses exactly one event.
     */
    private boolean cameraChangeEnabled = true;
    /**
     * Search centre as "longitude,latitude", the order that formatLatLng writes and that
     * loadPoiList's split reads back.
     */
    private String locationText;
    /**
     * When true, the next non-empty result list gets currentLocation inserted at index 0, and the
     * flag is then cleared.
     */
    private boolean includeCurrentLocation = true;
    private AMapLocationBean currentLocation;
    /**
     * Set by the first successful fix. Until then, camera moves do not search and the location
     * button does nothing.
     */
    private boolean locationReceived;
    /**
     * True while a pull-up page is in flight. It decides whether handleResult appends or adds, and
     * whether a failed request rolls page back.
     */
    private boolean loadingMore = false;
    private LinearLayoutManager layoutManager;
    private RelativeLayout mapContainer, mapLayout;
    /**
     * These two flags make each slide animation run once per change between "at top" and
     * "scrolled", not on every scroll event. Both start true, so the first qualifying event
     * animates.
     */
    private boolean bottomHidden = true;
    private boolean bottomShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        TextView title = (TextView) findViewById(R.id
                .title);
        title.setText("选择位置");
        title.setVisibility(View.VISIBLE);

        ImageView left = (ImageView) findViewById(R.id
                .iv_left);
        left.setImageResource(R.drawable.ic_back_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        TextView rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        locationButton = (ImageView) findViewById(R.id.btn_location);
        mapContainer = (RelativeLayout) findViewById(R.id.rl_map);

        mapLayout = (RelativeLayout) findViewById(R.id.rl_map_rly);
        mRefreshView = (PullToRefreshRecycleView) findViewById(R.id.rlv);
        // The map block gets half of the screen height left after 100dp. For example, a 1920px
        // screen where 100dp is 300px gives (1920 - 300) / 2 = 810px.
        int height = (App.screenHeight - ImageCompressor.dp2px(this, 100.0F))/2;
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mapContainer.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapLayout.getLayoutParams();
        // Lowers the bottom margin by a third of that height (270px in the example), the same
        // distance the scroll listener slides the block by.
        layoutParams.bottomMargin = layoutParams.bottomMargin - (height/3);
        mapLayout.setLayoutParams(layoutParams);

        layoutManager = new LinearLayoutManager(this);
        mRefreshView.setLayoutManager(layoutManager);
        mRefreshView.setItemAnimator(new DefaultItemAnimator());
        mRefreshView.setHasFixedSize(true);
        adapter = new MapSearchAdapter(this);
        mRefreshView.setAdapter(adapter);

        locationButton.setOnClickListener(this);

        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (amap == null) {
            amap = mapView.getMap();
            setupMap();
        }
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Searches only after the first fix, and only when the move did not come from
                // moveToLocation. Because the flag is reset below on every finish, a pan or fling
                // triggers one search when it settles.
                if (cameraChangeEnabled && locationReceived) {
                    LatLng target = cameraPosition.target;
                    locationText = formatLatLng(target.longitude,target.latitude);
                    reloadList();
                }
                cameraChangeEnabled = true;
            }
        });

        // Only pull-from-end is enabled, which is why onPullDownToRefresh is empty.
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnPullRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The page is advanced before the request; onError steps it back because
                // loadingMore is set.
                page++;
                loadingMore = true;
                loadPoiList();
            }
        });

        mRefreshView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest with the first row fully visible, the block slides back to 0. Any state
                // change where the first row is not fully visible slides it up by height/3 (-270px
                // in the example).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstCompletelyVisibleItemPosition() == 0 ) {
                    if (bottomShown) {
                        slideMapLayout(0);
                        bottomHidden = true;
                    }
                    bottomShown = false;
                } else if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    if (bottomHidden) {
                        slideMapLayout(-(height/3));
                        bottomShown = true;
                    }
                    bottomHidden = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        AppUtils.showToast(getApplicationContext(), "正在定位，请稍候...", Toast.LENGTH_LONG);
    }

    private void slideMapLayout(int value) {
        // Animates from the current translation to value over 300 ms, so a new call starts from
        // wherever the last one stopped.
        ObjectAnimator.ofFloat(mapLayout, "translationY", value).setDuration(300).start();
    }

    /**
     * Registering this activity as the location source with my-location enabled makes the map call
     * activate(), which starts the location client. The map's own location button is hidden;
     * btn_location handles recentring instead.
     */
    private void setupMap() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_location));// 设置小蓝点的图标
        amap.setMyLocationStyle(myLocationStyle);
        // Zoom 17 is the same level moveToLocation animates to.
        amap.moveCamera(CameraUpdateFactory.zoomTo(17));
        amap.setLocationSource(this);// 设置定位监听
        amap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        uiSettings = amap.getUiSettings();
        // 设置默认定位按钮是否显示，非必需设置。
        uiSettings.setMyLocationButtonEnabled(false);
        // 设置比例尺是否显示
        uiSettings.setScaleControlsEnabled(true);
        // 设置缩放按钮是否显示
        uiSettings.setZoomControlsEnabled(false);
        //设置logo的位置在左下角
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
    }

    /**
     * Converts the camera target to screen pixels and pins the marker there by pixel position,
     * with the icon centred on that point. It is called on the first fix and by moveToLocation
     * when centerMarker is null.
     */
    private void addCenterMarker() {
        LatLng target = amap.getCameraPosition().target;
        Projection projection = amap.getProjection();
        Point center = projection.toScreenLocation(target);
        MarkerOptions options = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_purple_pin_bg));
        centerMarker = amap.addMarker(options);
        centerMarker.setPositionByPixels(center.x,center.y );
    }

    /**
     * Coordinates arrive as decimal strings; Double.valueOf throws NumberFormatException for text
     * that is not a number. The screen point of the current target is read before the 50 ms
     * animation starts, and the marker is placed at that pixel.
     */
    public void moveToLocation(String latitude, String longitude) {
        amap.stopAnimation();
        cameraChangeEnabled = false;
        LatLng targetLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        LatLng target = amap.getCameraPosition().target;
        Projection projection = amap.getProjection();
        Point center = projection.toScreenLocation(target);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(targetLatLng,17f,0,0));
        amap.animateCamera(cameraUpdate, 50, null);
        if (centerMarker == null) {
            addCenterMarker();
        }
        centerMarker.setPositionByPixels(center.x, center.y);
    }

    /**
     * Creates and starts the client only when none exists, so a repeated activate only replaces
     * the listener.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;
        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView needs each lifecycle call forwarded from the activity, here and in onResume,
        // onPause and onSaveInstanceState.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are dropped when the map has not activated the source or has deactivated it. An
        // error code of 0 means success.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //显示系统小蓝点
                locationChangedListener.onLocationChanged(aMapLocation);
                longitude = aMapLocation.getLongitude();
                latitude = aMapLocation.getLatitude();
                // Builds the list entry for the current place. location uses the "lng,lat" format,
                // and longitude and latitude are the same values as strings, matching what
                // loadPoiList fills in for search results.
                currentLocation = new AMapLocationBean(
                        null,
                        aMapLocation.getPoiName(),
                        aMapLocation.getAoiName(),
                        formatLatLng(longitude, latitude),
                        aMapLocation.getProvince(),
                        aMapLocation.getCityCode(),
                        aMapLocation.getCity(),
                        aMapLocation.getDistrict(),
                        aMapLocation.getAddress(),
                        String.valueOf(longitude),
                        String.valueOf(latitude));
                // Only the first fix adds the marker; setting locationReceived then enables camera
                // and button searches.
                if (!locationReceived) {
                    addCenterMarker();
                }
                locationReceived = true;
            } else {
                // Nothing is shown for the first three failures. On the fourth, location stops and
                // a message is chosen by error code; codes without a case share the default text.
                // The count then restarts at 0 and the code and info are logged.
                locationErrorCount++;
                if (locationErrorCount >= 4) {
                    locationClient.stopLocation();
                    switch (aMapLocation.getErrorCode()) {
                        case 13:
                            Toast.makeText(this, "没有网络且当前GPS不可用", Toast.LENGTH_SHORT).show();
                            break;
                        case 14:
                            Toast.makeText(this, "当前 GPS 状态差", Toast.LENGTH_SHORT).show();
                            break;
                        case 15:
                            Toast.makeText(this, "定位结果被模拟导致定位失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 16:
                            Toast.makeText(this, "搜索无结果", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(this, "搜索无结果", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    locationErrorCount = 0;
                    Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.right_tv:
                // With an empty list the screen closes without setting a result. Otherwise the
                // selected row is returned under AMAP_LOCATION, with MAP_REQUEST_CODE passed as
                // the result code.
                if (adapter.getItemCount() > 0) {
                    AMapLocationBean bean = adapter.getItems().get(adapter.selectedPosition);
                    Intent data = new Intent(this, AskForRoadServerActivity.class);
                    data.putExtra(AMapLocationBean.AMAP_LOCATION, bean);
                    setResult(AskForRoadServerActivity.MAP_REQUEST_CODE, data);
                }
                finish();
                break;
            case R.id.btn_location:
                // Recentres on the last fix and reloads with the current location as the first
                // item. Before the first fix there is none to go to.
                if (!locationReceived) {
                    break;
                }
                // Makes the next non-empty first page start with the current place.
                includeCurrentLocation = true;
                moveToLocation(String.valueOf(latitude), String.valueOf(longitude));
                locationText = formatLatLng(longitude, latitude);
                reloadList();
                break;
            default:
                break;
        }
    }

    /**
     * Every fresh search starts at page 1 with the first row selected; the page-1 results then
     * replace the list in loadPoiList.
     */
    private void reloadList() {
        adapter.selectedPosition = 0;
        page = 1;
        loadPoiList();
    }

    private void loadPoiList() {
        // The search runs on the io scheduler, while map and subscribe run on the main thread, so
        // adapter items are edited there. A null or empty page maps to null, which handleResult
        // treats as the end of the list when loading more.
        Subscription disposable = DataRepository.getInstance().searchNearbyPlaces(locationText,keyword,String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(poiList -> {
                    if (poiList != null && !poiList.isEmpty()) {
                        if (page == 1) {
                            adapter.getItems().clear();
                        }
                        // A place from the search has its position only as "lng,lat" in location;
                        // the row tap and the caller read longitude, latitude and detailAddress.
                        for (AMapLocationBean poi : poiList) {
                            // For example, location "116.397,39.908" gives longitude "116.397" and
                            // latitude "39.908".
                            String[] lngLat = poi.location.split(",");
                            poi.longitude = lngLat[0];
                            poi.latitude = lngLat[1];
                            poi.detailAddress = poi.address;
                        }
                        // An empty result returns before this point, leaving the flag set for the
                        // next search.
                        if (includeCurrentLocation) {
                            poiList.add(0,currentLocation);
                        }
                        includeCurrentLocation = false;
                        return poiList;
                    }
                    return null;
                })
                .subscribe(new Subscriber<ArrayList<AMapLocationBean>>() {
                    @Override
                    public void onNext(ArrayList<AMapLocationBean> poiList) {
                        handleResult(poiList);
                    }

                    @Override
                    public void onCompleted() {
                        // A successful request ends with loadingMore cleared and the refresh
                        // indicator stopped.
                        loadingMore = false;
                        mRefreshView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed pull-up asks for the same page again on the next one.
                        if (loadingMore) {
                            page--;
                        }
                        loadingMore = false;
                        mRefreshView.onRefreshComplete();
                        // The message is chosen by exception type, with a general text for
                        // everything else.
                        if (e instanceof UnknownHostException){
                            Toast.makeText(MapActivity.this, "找不到服务器", Toast.LENGTH_SHORT).show();
                        }
                        else if (e instanceof SocketTimeoutException) {
                            Toast.makeText(MapActivity.this, "服务器链接超时", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(MapActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // When loading more, a non-empty page is appended with updateItems, and an
                    // empty one shows the load_all message. Otherwise addAllItems adds the page;
                    // for page 1 the old rows were already cleared in the map step.
                    public void handleResult(ArrayList<AMapLocationBean> locationBeans) {
                        if (loadingMore) {
                            if (locationBeans != null && locationBeans.size() > 0) {
                                adapter.updateItems(locationBeans, true);
                            } else {
                                Toast.makeText(MapActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT).show();
                            }
                            mRefreshView.onRefreshComplete();
                            loadingMore = false;
                        } else {
                            adapter.addAllItems(locationBeans);
                        }
                    }
                });
        // Kept in the base class's destroySubscriptions along with the screen's other requests.
        destroySubscriptions.add(disposable);
    }

    /**
     * Longitude first: (116.397, 39.908) becomes "116.397,39.908".
     */
    private String formatLatLng( double longitude, double latitude) {
        return longitude+ ","+latitude;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled, whatever the request code. moveToLocation suppresses the
        // camera search, so reloadList is the single search, centred on the returned bean's
        // location string.
        if (resultCode == 1) {
            AMapLocationBean bean = (AMapLocationBean) data.getSerializableExtra(AMapLocationBean.AMAP_DATA);
            locationText = bean.location;
            moveToLocation(bean.latitude, bean.longitude);
            reloadList();
        }
    }

    @Override
    public boolean intercept(MotionEvent ev) {
        if (mapView != null) {
            Rect mapRect = new Rect();
            mapView.getHitRect(mapRect);
            if (mapRect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }
}
