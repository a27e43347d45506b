/*
 * Asks CarAssessModel for one assessment by the id in the launching intent and fills the result
 * views from the reply. The callback object shows the loading view when the request starts and
 * dismisses it when it ends. On success it writes the car text and price, and on error it toasts
 * the message. The back arrow closes the screen.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;

/**
 * 评估结果. Shows the assessment whose id EStimatePriceActivity sends as "_id", read again from
 * the server: the brand and series assessed and the estimated price.
 */
public class EstimatePriceResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose string value onCreate passes to loadAssessInfo; a missing extra gives
     * null.
     */
    public static final String EXTRA_ID = "_id";

    private LoadingDialog loading;
    private CarAssessModel presenter;

    private LoadCallback<ResponseData<MyCarInfoData>> callback = new LoadCallback<ResponseData<MyCarInfoData>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onSuccess(ResponseData<MyCarInfoData> response, String tag) {
            // Brand and vehicle_model are joined with one space, and price gets the 万 suffix. For
            // example, brand "A", model "B" and price 12.5 show as "A B" and "12.5万".
            MyCarInfoData data = response.data;
            ((TextView) findViewById(R.id.result_car)).setText(data.brand + " " + data.vehicle_model);
            ((TextView) findViewById(R.id.result_price)).setText(data.price + "万");
        }

        @Override
        public void onError(String message, int code, String tag) {
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        // A failure reply leaves the result views as they were laid out.
        @Override
        public void onFailure(ResponseData<MyCarInfoData> response, String tag) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_result);
        ((TextView) findViewById(R.id.title)).setText("评估结果");
        findViewById(R.id.title).setVisibility(View.VISIBLE);

        ImageView iv = (ImageView) findViewById(R.id.iv_left);
        iv.setImageResource(R.drawable.ic_back_btn);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);

        loading = (LoadingDialog) findViewById(R.id.loading);
        // The callback is set before loadAssessInfo is called, so the load's start and its result
        // reach it.
        presenter = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        presenter.setCallback(callback);
        presenter.loadAssessInfo(getIntent().getStringExtra(EXTRA_ID));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
