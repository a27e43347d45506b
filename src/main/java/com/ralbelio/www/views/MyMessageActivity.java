/*
 * Shows the user's messages as a paged list. MessageModel loads a page and reports through one
 * LoadCallback, which fills the adapter and stops the right loading indicator. A top refresh
 * restarts at page 1 and a bottom refresh asks for the next page; failures and pages past the end
 * step page back.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.request.MessageModel;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.views.adapter.MessageAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayoutLoading.LoadingListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.add_car)
    StateButton addCar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;

    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Current page, starting at 1. Every callback below may move it back by one.
     */
    private int page = 1;
    private MessageModel presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list);
        ButterKnife.bind(this);
        // The callback is set before the first load so that page 1's result reaches it.
        presenter = new MessageModel(this, destroySubscriptions, pauseSubscriptions);
        presenter.setCallback(listener);

        title.setText("我的消息");
        title.setVisibility(View.VISIBLE);

        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.fffafafa));
        findViewById(R.id.normal_list_rl).setBackgroundColor(getResources().getColor(R.color.fffafafa));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        presenter.loadMessages(page);
    }

    private LoadCallback<ResponseData<MessageData>> listener = new LoadCallback<ResponseData<MessageData>>() {

        @Override
        public void onLoadStart() {
            // The full-screen loading dialog shows only when the swipe layout is not already
            // showing its own refresh.
            if (!swipeRefreshLayout.isRefreshActive()) {
                loading.showLoading();
            }
        }

        @Override
        public void onLoadEnd() {
            // Stops whichever indicator is running: the dialog if shown, otherwise the top refresh
            // when onTopRefresh set skipResume, otherwise the bottom one.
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
        public void onSuccess(ResponseData<MessageData> response, String url) {
            MessageData messageData = response.data;
            // The page count assumes 10 items per page. With count 23, ceil(2.3) = 3 pages, so
            // asking for page 4 rolls page back to 3 and leaves the list as it was. Page 1 is
            // never rolled back.
            if (page > 1 && Math.ceil(messageData.count / 10.0F) < page) {
                page--;
                adapter.notifyDataSetChanged();
            } else {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    adapter.getItems().clear();
                }
                if (messageData.list.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.updateItems(messageData.list, true);
                }
            }
        }

        @Override
        public void onFailure(ResponseData<MessageData> response, String url) {
            // Runs for every positive code; a failure code asks for the same page again next time.
            if (response.code != 1) {
                page--;
            }
        }

        @Override
        public void onError(String message, int errCode, String url) {
            // The page that failed is asked for again by the next refresh.
            page--;
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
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

    @Override
    public void onTopRefresh() {
        // skipResume marks this load as a top refresh so that onLoadEnd stops the top indicator.
        skipResume = true;
        page = 1;
        presenter.loadMessages(page);
    }

    @Override
    public void onBottomRefresh() {
        page++;
        // Failed loads can leave page at 0 or below. For example, -1 becomes 0 here and is then
        // clamped to 1.
        if (page < 1) {
            page = 1;
        }
        presenter.loadMessages(page);
    }
}
