package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.views.adapter.RechargeRecordAdapter;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

/**
 * The wallet's recharge history, listed by RechargeRecordAdapter. No call of the app reads
 * recharge records and the recharge screen records none, so the list shows its empty row.
 */
public class RechargeHistoryListActivity extends BaseActivity implements View.OnClickListener {

    private RechargeRecordAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list);
        TextView title = findViewById(R.id.title);
        title.setText("充值记录");
        title.setVisibility(View.VISIBLE);
        ImageView ivLeft = findViewById(R.id.iv_left);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RechargeRecordAdapter(this);
        recyclerView.setAdapter(adapter);
        // There is nothing to reload, so the list is not pulled.
        ((SwipeRefreshLayoutLoading) findViewById(R.id.swipe_refresh_layout)).setTopRefreshDisable(true);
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
