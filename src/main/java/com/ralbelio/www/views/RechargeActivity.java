/*
 * Recharge screen with two pay options and a row of discount cards. Exactly one pay option is
 * selected at any time, starting with zfb. At most one discount card is selected: tapping another
 * card moves the selection, and tapping the selected card clears it. The back arrow closes the
 * screen.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The pay marks are set and cleared in onClick; discountSelectedView holds the mark of the
     * chosen card, or null when none is chosen.
     */
    private View zfbSelectedView, wxSelectedView, discountSelectedView;
    private LinearLayout discountContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        TextView title = findViewById(R.id.title);
        title.setText("充值");
        title.setVisibility(View.VISIBLE);
        ImageView leftView = findViewById(R.id.iv_left);
        leftView.setImageResource(R.drawable.ic_back_btn);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);
        findViewById(R.id.go_to_recharge).setOnClickListener(this);
        findViewById(R.id.pay_zfb_rl).setOnClickListener(this);
        findViewById(R.id.pay_wx_rl).setOnClickListener(this);
        zfbSelectedView = findViewById(R.id.pay_zfb_selected);
        zfbSelectedView.setSelected(true);
        wxSelectedView = findViewById(R.id.pay_wx_selected);
        discountContainer = findViewById(R.id.discount_content);
        // Two cards are added; only the second gets its text replaced, and the first keeps the
        // text from its layout.
        for (int i = 0; i < 2; i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_recharge_discount_card, null);
            if (i == 1) {
                TextView discountInfo = itemView.findViewById(R.id.discount_info);
                TextView discountName = itemView.findViewById(R.id.discount_name);
                discountInfo.setText("第二桶半价");
                discountName.setText("机油满两桶，第二捅半价");
            }
            discountContainer.addView(itemView);
            // Cards are compared by their discount_selected child. With none chosen, the tapped
            // one is selected; tapping the chosen one clears it; otherwise the selection moves,
            // and the old mark is cleared first.
            itemView.setOnClickListener(v -> {
                View selectedView = v.findViewById(R.id.discount_selected);
                if (discountSelectedView == null) {
                    discountSelectedView = selectedView;
                    discountSelectedView.setSelected(true);
                } else if (discountSelectedView.equals(selectedView)) {
                    discountSelectedView.setSelected(false);
                    discountSelectedView = null;
                } else {
                    discountSelectedView.setSelected(false);
                    discountSelectedView = selectedView;
                    discountSelectedView.setSelected(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // The two pay rows swap the selected state, so only one mark is ever set.
            case R.id.pay_wx_rl:
                zfbSelectedView.setSelected(false);
                wxSelectedView.setSelected(true);
                break;
            case R.id.pay_zfb_rl:
                zfbSelectedView.setSelected(true);
                wxSelectedView.setSelected(false);
                break;
        }
    }
}
