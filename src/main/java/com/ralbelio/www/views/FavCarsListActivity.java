/*
 * Pages through cars from the server into a RecyclerView. The cars come either from
 * VehicleListModel, filtered by a keyword, a body type or a price band, or from FavoriteCarModel
 * for the uid in App.userPrefs. onCreate reads the kind from the intent, builds only the presenter
 * that kind needs, and starts the first load; that presenter reports to the one listener. The page
 * field is shared by loadCars, the pull callbacks and the listener: a top pull resets it to 1, a
 * bottom pull raises it, and the listener steps it back when a page is past the end or fails.
 */
package com.ralbelio.www.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.FavCarItemData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.FavoriteCarModel;
import com.ralbelio.www.model.request.VehicleListModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.FavCarsListAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of cars: the typed search (searchKind 0 with searchContent), a price band (searchKind 1)
 * or a body type (searchKind 2) with its code in searchType, or, opened without extras, the user's
 * favourites.
 */
public class FavCarsListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayoutLoading.LoadingListener {
    /**
     * The kind of the favourites list; FavCarsListAdapter binds its items as FavCarItemData.
     */
    private static final int KIND_FAVORITES = 3;
    /**
     * Price bands in 万 by searchType: "20" up to 50, "30" 50 to 100, "40" 100 to 200, "41" over 200.
     */
    private static final Map<String, String[]> PRICE_BANDS = new HashMap<>();

    static {
        // A price-band search whose searchType is none of these four keys sends no price limits,
        // only the page.
        PRICE_BANDS.put(VehicleListModel.SORT_TYPE_TWENTY, new String[]{"0", "50"});
        PRICE_BANDS.put(VehicleListModel.SORT_TYPE_THIRTY, new String[]{"50", "100"});
        PRICE_BANDS.put(VehicleListModel.SORT_TYPE_FORTY, new String[]{"100", "200"});
        PRICE_BANDS.put(VehicleListModel.SORT_TYPE_FORTY_ONE, new String[]{"200", "99999"});
    }

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;

    private FavCarsListAdapter adapter;
    private VehicleListModel vehicleListPresenter;
    private FavoriteCarModel favoritePresenter;
    private int searchKind;
    private String searchType;
    private String searchContent;
    /**
     * Counts from 1; page 1 replaces the list and higher pages append to it.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_cars_list);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            searchKind = KIND_FAVORITES;
        } else {
            searchKind = extras.getInt("searchKind", 0);
            searchType = extras.getString("searchType");
            searchContent = extras.getString("searchContent");
        }

        title.setText(searchKind == KIND_FAVORITES ? "我的收藏" : searchContent);
        ivLeft.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavCarsListAdapter(this, searchKind);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);

        // Only the presenter for this kind is created. loadCars branches on the same test, so the
        // other field stays null and is never called.
        if (searchKind == KIND_FAVORITES) {
            favoritePresenter = new FavoriteCarModel(this, destroySubscriptions, pauseSubscriptions);
            favoritePresenter.setCallback(listener);
        } else {
            vehicleListPresenter = new VehicleListModel(this, destroySubscriptions, pauseSubscriptions);
            vehicleListPresenter.setCallback(listener);
        }
        loadCars();
    }

    /**
     * Loads the current page: the favourites come in one page, the other kinds 10 cars a page.
     */
    private void loadCars() {
        if (searchKind == KIND_FAVORITES) {
            favoritePresenter.loadFavoriteCars(App.userPrefs.getUid());
            return;
        }
        // Exactly one filter is added: keyword for kind 0, vehicle_type for kind 2, and for any
        // other kind the price band looked up by searchType.
        ParamMap params = new ParamMap();
        params.putValue("page", String.valueOf(page));
        if (searchKind == 0) {
            params.putValue("keyword", searchContent);
        } else if (searchKind == 2) {
            params.putValue("vehicle_type", searchType);
        } else if (PRICE_BANDS.containsKey(searchType)) {
            // For example, searchType SORT_TYPE_FORTY sends min_price "100" and max_price "200".
            params.putValue("min_price", PRICE_BANDS.get(searchType)[0]);
            params.putValue("max_price", PRICE_BANDS.get(searchType)[1]);
        }
        vehicleListPresenter.getVehicleList(params, false, null);
    }

    private LoadCallback<ResponseData<Object>> listener = new LoadCallback<ResponseData<Object>>() {

        @Override
        public void onLoadStart() {
            // During a pull the layout's own indicator is already showing, so the full loading
            // view is used only for loads that did not start from a pull.
            if (!swipeRefreshLayout.isRefreshActive()) {
                loading.showLoading();
            }
        }

        @Override
        public void onLoadEnd() {
            // Stops whichever indicator the load started, as MyMessageActivity does.
            if (loading.isShown()) {
                loading.hideLoading();
            } else if (skipResume) {
                skipResume = false;
                swipeRefreshLayout.setRefreshing(false);
            } else {
                swipeRefreshLayout.setRefreshingFromBottom(false);
            }
        }

        @Override
        public void onSuccess(ResponseData<Object> response, String url) {
            int count;
            List res;
            // The favourites endpoint replies with FavCarItemData and every other path with
            // BuyCarsData; both give a total count and the items of the page.
            if (url.equals("/api/appuser/collect-vehicle-list")) {
                FavCarItemData data = (FavCarItemData) response.data;
                count = data.count;
                res = data.res;
            } else {
                BuyCarsData data = (BuyCarsData) response.data;
                count = data.count;
                res = data.res;
            }
            // A page past the last one (10 cars a page) steps back and adds nothing.
            if (page > 1 && Math.ceil(count / 10f) < page) {
                page--;
                adapter.notifyDataSetChanged();
                return;
            }
            if (page == 1) {
                // Cleared only for page 1, so a top refresh or a reload after the detail replaces
                // the list instead of adding to it.
                adapter.getItems().clear();
            }
            // An empty page still notifies the adapter, so a cleared first page shows as empty.
            if (res == null || res.size() == 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.updateItems(res, true);
            }
        }

        // A failure reply adds nothing and leaves page as it is.
        @Override
        public void onFailure(ResponseData<Object> response, String url) {

        }

        @Override
        public void onError(String message, int errCode, String url) {
            // The failed page is asked for again by the next pull.
            if (page > 1) {
                page--;
            }
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Opens a favourite's detail. The detail answers RESULT_OK after a collect or an uncollect, so
     * the favourites are loaded again.
     */
    public void openCarDetail(Bundle bundle, View image) {
        Intent intent = new Intent(this, NewCarDetailActivity.class);
        intent.putExtras(bundle);
        Bundle options = null;
        // The shared-element transition on the transition name buy_car_img needs Lollipop or
        // later. Below that, options stay null and the detail opens without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options = ActivityOptions.makeSceneTransitionAnimation(this, image, "buy_car_img").toBundle();
        }
        // The result arrives through resultDispatcher's stream. Any result code other than
        // RESULT_OK leaves the list as it is, and an error in the stream is only printed.
        destroySubscriptions.add(resultDispatcher.startActivityForResult(this, intent, 100, options)
                .subscribe(result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Reset to 1 so the reload clears the list and fills it again.
                        page = 1;
                        loadCars();
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onTopRefresh() {
        // Marks this load as a top refresh so onLoadEnd stops the top indicator.
        skipResume = true;
        page = 1;
        loadCars();
    }

    @Override
    public void onBottomRefresh() {
        // The favourites have no further page.
        if (searchKind == KIND_FAVORITES) {
            swipeRefreshLayout.setRefreshingFromBottom(false);
            return;
        }
        // Raised before loading. If the server has fewer pages, the listener lowers it again, and
        // onError lowers it when the load fails.
        page++;
        loadCars();
    }
}
