/*
 * Shows the user's own QR code screen. The UserData passed in the intent supplies the avatar URL,
 * the QR code URL and the name. Both images load through ImageLoader with default drawables for
 * placeholder and error, and the back arrow closes the screen.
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

/**
 * 个人二维码图片
 */
public class MyBarcodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which callers must pass a serializable UserData.
     */
    public static final String KEY_USER_DATA = "userdata";
    @BindView(R.id.up_head_img)
    ImageView upHeadImg;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.barcode_img)
    ImageView barcodeImg;
    @BindView (R.id.title)
    TextView title;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.loading)
    LoadingDialog loading;
    private UserData userData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_barcode);
        ButterKnife.bind(this);

        title.setText("我的二维码");
        title.setVisibility(View.VISIBLE);

        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        upHeadImg.setOnClickListener(this);

        // getExtras() returns null for an intent with no extras, so this screen needs the extra to
        // be present.
        userData = (UserData) getIntent().getExtras().getSerializable(KEY_USER_DATA);

        // The avatar is loaded resized, with a border width and colour taken from resources, and
        // shown without a transition animation.
        ImageLoader.loadResized(this,userData.img,
                getResources().getDimensionPixelSize(R.dimen.circle_head_border_width),
                getResources().getColor(R.color.ffe6e6e6))
                .placeholder(R.drawable.ic_own_default)
                .error(R.drawable.ic_own_default)
                .dontAnimate()
                .into(upHeadImg);
        ImageLoader.loadUrl(this,userData.qr_code)
                .placeholder(R.drawable.ic_qrcode_default)
                .error(R.drawable.ic_qrcode_default)
                .dontAnimate()
                .into(barcodeImg);
        nameTv.setText(userData.username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
