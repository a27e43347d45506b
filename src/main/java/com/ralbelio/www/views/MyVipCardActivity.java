/*
 * Shows a member-card screen with a back arrow and a line reading "ID:" followed by the id that
 * the starting intent passed under EXTRA_ID.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;

public class MyVipCardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the card id; MyWalletActivity puts the user's id under this key.
     */
    public static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card);
        ((TextView)findViewById(R.id.title)).setText("电子会员卡");
        findViewById(R.id.title).setVisibility(View.VISIBLE);

        ImageView iv = (ImageView) findViewById(R.id.iv_left);
        iv.setImageResource(R.drawable.ic_back_btn);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);

        // getExtras returns null if the intent has no extras, so this screen needs a bundle. A
        // missing key gives null, which StringBuilder appends as "null", so the text reads
        // "ID:null".
        Bundle data = getIntent().getExtras();
        String idTxt = data.getString(EXTRA_ID);
        StringBuilder builder = new StringBuilder("ID:");
        builder.append(idTxt);
        ((TextView)findViewById(R.id.vip_id)).setText(builder);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow has an action; clicks on any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
