/*
 * Shows the signed-in user's payment code. It reads a UserData object from the launching intent,
 * puts the username in the name tag view and loads the user's QR code image from its URL into the
 * barcode view. Views are bound with ButterKnife in onCreate before any of them is used. Clicks
 * are handled by the activity: the back icon finishes the screen, and the refresh label is also
 * routed here.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.views.widgets.LoadingDialog;

public class MyPayCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller must store a Serializable UserData, since onCreate reads it
     * without a null check.
     */
    public static final String dataExtra = "data";
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.name_tag_tv)
    TextView nameTagTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.barcode_img)
    ImageView barcodeImg;
    @BindView(R.id.pay_tip)
    TextView payTip;
    @BindView(R.id.click_to_refresh)
    TextView clickToRefresh;
    @BindView(R.id.loading)
    LoadingDialog loading;
    private UserData userData;
    private boolean refreshRequested;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        // Binding must happen right after setContentView, because every @BindView field below is
        // null until then.
        ButterKnife.bind(this);

        title.setText("支付");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);
        // Looks the refresh label up again by id rather than through clickToRefresh; both refer to
        // the same view from the bound layout.
        findViewById(R.id.click_to_refresh).setOnClickListener(this);
        // A missing extra or an object of another type fails here, either as a null dereference on
        // the next line or as a cast error.
        userData = (UserData) getIntent().getExtras().getSerializable(dataExtra);
        nameTagTv.setText(userData.username);
        // The same default drawable is passed to both placeholder and error before the image is put into
        // barcodeImg.
        ImageLoader.loadUrl(this, userData.qr_code).placeholder(R.drawable.ic_qrcode_default).error(R.drawable.ic_qrcode_default).crossFade().into(barcodeImg);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_refresh:
                if (!refreshRequested) {
                    refreshRequested = true;
                }
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
