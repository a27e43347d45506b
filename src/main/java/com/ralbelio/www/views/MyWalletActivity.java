/*
 * Shows a wallet screen with the balance from a UserData object passed in the intent, and four
 * rows that open other screens. ButterKnife fills the @BindView fields once the layout is set.
 * onCreate then reads the UserData under EXTRA_DATA and keeps it. onClick later passes the whole
 * object to the pay-code screen and only its id to the member-card screen.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;

public class MyWalletActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @BindView(R.id.iv_left) ImageView ivLeft;

    @BindView(R.id.title) TextView title;

    @BindView(R.id.charge_tag) TextView chargeTag;

    @BindView(R.id.charge_value) TextView chargeValue;

    @BindView(R.id.charge_info) LinearLayout chargeInfo;

    @BindView(R.id.got_to_recharge) RelativeLayout gotToRecharge;

    @BindView(R.id.go_to_pay) RelativeLayout goToPay;

    @BindView(R.id.my_vip_card) RelativeLayout myVipCard;

    @BindView(R.id.go_to_recharge_list) RelativeLayout goToRechargeList;

    @BindView(R.id.my_wallet_scroll) SwipeRefreshLayout myWalletScroll;

    @BindView(R.id.loading) LoadingDialog loading;

    /**
     * Intent extra key for the serialized UserData; onCreate uses the value right away, so callers
     * must supply it.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Kept for the life of the activity so onClick can pass it on to the pay-code and member-card
     * screens.
     */
    private UserData userData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Must come after setContentView, because the bound views are looked up in that content;
        // before this call every @BindView field is null.
        ButterKnife.bind(this);
        title.setText("我的钱包");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        myWalletScroll.setOnRefreshListener(this);

        // These rows are also bound fields; findViewById returns the same view objects, so both
        // routes register the same listener.
        findViewById(R.id.got_to_recharge).setOnClickListener(this);
        findViewById(R.id.go_to_pay).setOnClickListener(this);
        findViewById(R.id.my_vip_card).setOnClickListener(this);
        findViewById(R.id.go_to_recharge_list).setOnClickListener(this);

        Bundle data = getIntent().getExtras();
        // The cast needs the extra to be a UserData. If the intent has no extras or no such key,
        // the code throws: a NullPointerException either here or on the next line.
        userData = (UserData)data.getSerializable(EXTRA_DATA);
        // Joins the balance's string form with the unit 元, so a balance of 100 shows as "100元".
        chargeValue.setText(userData.walletVlume + "元");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the five views given this listener in onCreate; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.got_to_recharge:
                AppUtils.openActivity(this, RechargeActivity.class, true);
                break;
            case R.id.go_to_pay:
                Bundle payData = new Bundle();
                // Passes the whole UserData under the key the pay-code screen reads.
                payData.putSerializable(MyPayCodeActivity.dataExtra, userData);
                AppUtils.openActivityWithBundle(this, MyPayCodeActivity.class, payData, true);
                break;
            case R.id.my_vip_card:
                Bundle data = new Bundle();
                // Passes only the user's id, under the key MyVipCardActivity reads and shows after
                // "ID:".
                data.putString(MyVipCardActivity.EXTRA_ID, userData.id);
                AppUtils.openActivityWithBundle(this, MyVipCardActivity.class, data, true);
                break;
            case R.id.go_to_recharge_list:
                AppUtils.openActivity(this, RechargeHistoryListActivity.class, true);
                break;
        }
    }
}
