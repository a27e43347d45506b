/*
 * Shows one appointment order, fetched by the id extra. onCreate binds the views, creates
 * VehicleModel with the activity's subscription lists and attaches the callback before calling
 * getAppointInfo, so load events reach the callback. The callback shows a loading dialog around
 * the request and fills the views on success.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.model.beans.OrderData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.TagListView;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ID = "id";

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.order_deal_state)
    TextView orderDealState;
    @BindView(R.id.order_deal_num)
    TextView orderDealNum;
    @BindView(R.id.server_deal_num)
    TextView serverDealNum;
    @BindView(R.id.tags_view)
    TagListView tagsView;
    @BindView(R.id.yuyue_time)
    TextView yuyueTime;
    @BindView(R.id.yuyue_daodian_time)
    TextView yuyueDaodianTime;
    @BindView(R.id.daodian_time)
    TextView daodianTime;
    @BindView(R.id.compele_deal_time)
    TextView compeleDealTime;
    @BindView(R.id.loading)
    LoadingDialog loading;

    private VehicleModel presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Must come after setContentView so the annotated fields can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        presenter = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        presenter.setCallback(callback);
        title.setText("订单详情");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        // Passed on as is, even when the extra is missing and id is null.
        String id = getIntent().getStringExtra(EXTRA_ID);
        presenter.getAppointInfo(id);

    }

    /**
     * A field initializer, so it is already set when onCreate passes it to setCallback.
     */
    private LoadCallback<ResponseData<OrderData.Res>> callback = new LoadCallback<ResponseData<OrderData.Res>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onSuccess(ResponseData<OrderData.Res> data, String message) {
            OrderData.Res res = data.data;
            // Fills the tag list from appoint_content using the item_tag_peotected_history item
            // layout.
            tagsView.addTagsWithFlag(res.appoint_content, false, -1, null, R.layout.item_tag_peotected_history, true);

            // Status codes 1 to 4 each map to a state label; any other value leaves the text the
            // layout gave.
            if (res.status == 1) {
                orderDealState.setText("预约");
            } else if (res.status == 2) {
                orderDealState.setText("取消预约");
            } else if (res.status == 3) {
                orderDealState.setText("到店");
            } else if (res.status == 4) {
                orderDealState.setText("完成");
            }
            // The id and ranking each get a fixed label prefix; the four time fields are shown as
            // received.
            orderDealNum.setText("订单编号：" + res.id);
            serverDealNum.setText("排号:" + res.ranking);
            yuyueTime.setText(res.appoint_time);
            yuyueDaodianTime.setText(res.arrival_time);
            daodianTime.setText(res.appoint_start_time);
            compeleDealTime.setText(res.appoint_stop_time);
        }

        // A failure response changes nothing on screen; only onError shows a toast, with the error
        // text.
        @Override
        public void onFailure(ResponseData<OrderData.Res> data, String message) {

        }

        @Override
        public void onError(String error, int errorCode, String msg) {
            AppUtils.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
