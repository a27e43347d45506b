/*
 * Shows the paged maintenance records for the vehicle ID passed in EXTRA_VEHICLE_ID. Pull-down
 * reloads page 1, pull-up asks for the next page, and AppointLogModel reports each load through
 * the callback. The callback switches the loading overlay or refresh spinner and merges the page
 * into the adapter. pageNumber is shared between the request methods and the callback, so the
 * callback treats the page last requested as the one it received.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.ProtectedRecordData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.AppointLogModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.ProtectedHistoryAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

import java.util.List;

/**
 * 保养历史列表页
 */
public class ProtectedHistoryListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayoutLoading.LoadingListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;

    @BindView(R.id.add_car)
    StateButton addCar;

    @BindView(R.id.loading)
    LoadingDialog loading;

    private ProtectedHistoryAdapter adapter;

    public static final String EXTRA_VEHICLE_ID = "v_id";
    private String vehicleId;//车辆id
    private int pageNumber = 1;

    private AppointLogModel appointLogModel;

    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list);
        vehicleId = getIntent().getStringExtra(EXTRA_VEHICLE_ID);
        // A missing or empty ID closes the screen before views or the model are set up, so nothing
        // below runs.
        if (TextUtils.isEmpty(vehicleId)) {
            AppUtils.showToast(getApplicationContext(), "id错误", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        ButterKnife.bind(this);
        // The model gets the subscription holders from BaseActivity, and the callback is set
        // before the first load so onLoadStart reaches it.
        appointLogModel = new AppointLogModel(this, destroySubscriptions, pauseSubscriptions);
        appointLogModel.setCallback(callback);
        title.setText("保养记录");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ProtectedHistoryAdapter(this);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        appointLogModel.loadAppointLog(vehicleId, pageNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:

        }
    }

    @Override
    public void onTopRefresh() {
        // Top refresh restarts at page 1; onSuccess then clears the list before adding.
        pageNumber = 1;
        appointLogModel.loadAppointLog(vehicleId, pageNumber);
    }

    @Override
    public void onBottomRefresh() {
        pageNumber++;
        // Keeps the requested page at 1 or more; e.g. a counter of -1 becomes 0 after the
        // increment and is raised to 1.
        pageNumber = pageNumber < 1 ? 1 : pageNumber;
        appointLogModel.loadAppointLog(vehicleId, pageNumber);
    }

    private LoadCallback<ResponseData<ProtectedRecordData>> callback = new LoadCallback<ResponseData<ProtectedRecordData>>() {
        @Override
        public void onLoadStart() {
            // The overlay shows only when no swipe refresh is running, so pull gestures keep their
            // own spinner; addCar cannot be clicked while the overlay is up.
            if (!swipeRefreshLayout.isRefreshActive()) {
                loading.show();
                addCar.setClickable(false);
            }
        }

        @Override
        public void onLoadEnd() {
            // Ends whichever indicator was started: the overlay if it is showing, otherwise the
            // swipe spinner.
            if (loading.isShown()) {
                loading.hide();
                addCar.setClickable(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onSuccess(ResponseData<ProtectedRecordData> data, String message) {
            List<ProtectedRecordData.PRecord> list = data.data.list;
            // Assumes 10 records per page: count 25 gives 3 pages, so a request for page 4 rolls
            // the counter back to 3 and adds nothing.
            if (pageNumber > 1 && Math.ceil(data.data.count / 10f) < pageNumber) {
                pageNumber = pageNumber - 1;
                adapter.notifyDataSetChanged();
            } else {
                if (pageNumber == 1) {
                    // Page 1 replaces the list rather than appending to it.
                    adapter.getItems().clear();
                }
                if (list.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.updateItems(list, true);
                }
            }

        }

        @Override
        public void onFailure(ResponseData<ProtectedRecordData> data, String message) {

        }

        @Override
        public void onError(String exception, int code, String status) {
            // Rolls the page back so the next pull-up asks for the same page again; the error text
            // is shown as a toast.
            pageNumber = pageNumber - 1;
            AppUtils.showToast(getApplicationContext(), exception, Toast.LENGTH_SHORT);
        }
    };

}
