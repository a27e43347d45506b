/*
 * Lets the user type a search term and opens a car list when a query is submitted. While typing,
 * it shows brand hints, a short list of recent searches and titles from a search-log request. Text
 * changes go through queryEvents and are debounced, and a brand-list request is made only when the
 * text is non-empty and differs from the last text. Both request models report through
 * apiCallback, which files each reply into the adapter by request path. History is read from
 * App.userPrefs on an io thread at start, changed by submitSearch under the activity's lock, and
 * written back in finish before the activity really closes.
 */
package com.ralbelio.www.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.TitlesData;
import com.ralbelio.www.model.request.BrandListModel;
import com.ralbelio.www.model.request.SearchLogModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.SearchHistoryAdapter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the SearchView's query listener and as the click listener for the subscription
 * view.
 */
public class SearchActivity extends BaseActivity implements SearchView
        .OnQueryTextListener, View.OnClickListener {
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.subscription)
    View subscription;
    @BindView(R.id.title_up)
    RelativeLayout titleUp;
    @BindView(R.id.title_line)
    View titleLine;
    @BindView(R.id.title_search_bar)
    RelativeLayout titleSearchBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    /**
     * Carries every text change from onQueryTextChange to the debounce chain built in onCreate. A
     * PublishSubject does not replay, so text changed before that chain subscribes is never seen.
     * It is set to null once finish has run its save.
     */
    private PublishSubject<String> queryEvents = PublishSubject.create();
    private SearchHistoryAdapter resultAdapter;
    /**
     * Holds the last non-empty text sent for hints, with its spaces kept. Each debounced text is
     * compared against it in full, so a repeated text makes no new request.
     */
    private String lastQuery = "";
    private SearchLogModel searchLogPresenter;
    private BrandListModel brandPresenter;
    /**
     * The SearchView's inner text field, found by id in onCreate so its look can be set here and
     * submitSearch can clear it.
     */
    private SearchView.SearchAutoComplete searchEditText;

    /**
     * Puts off the real close until the history write has run. The write runs on an io thread, and
     * super.finish() is called on the main thread whether the save completes or ends in an error
     * once its retries are used up.
     */
    @Override
    public void finish() {
        Subscription disposable = Observable.create(emitter -> {

                //保存数据
                if (App.userPrefs.saveSearchHistory((ArrayList<String>) resultAdapter.historyList)) {
                    emitter.onNext(true);
                    emitter.onCompleted();
                } else {
                    emitter.onError(new Throwable("失败"));
                }

        }).retry((attempts, throwable) -> {
                    // The write is tried at most three times.
                    return attempts<3;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {},throwable -> {
                    // Reached when the save still fails after its retries; the activity closes
                    // without the history being saved.
                    SearchActivity.super.finish();
                    // Completing the subject ends the debounce chain from onCreate. The null check
                    // stops a second finish from completing it again.
                    if (queryEvents != null) {
                        queryEvents.onCompleted();
                        queryEvents = null;
                    }
                }, () -> {
                    SearchActivity.super.finish();
                    if (queryEvents != null) {
                        queryEvents.onCompleted();
                        queryEvents = null;
                    }
                });

        // Registered in destroySubscriptions, the same collection handed to the request models in
        // onCreate.
        destroySubscriptions.add(disposable);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // Both request models share the activity's subscription collections and a single callback,
        // which tells their replies apart by path.
        searchLogPresenter = new SearchLogModel(this, destroySubscriptions, pauseSubscriptions);
        brandPresenter = new BrandListModel(this, destroySubscriptions, pauseSubscriptions);
        searchLogPresenter.setCallback(apiCallback);
        brandPresenter.setCallback(apiCallback);

        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        // Expanded from the start, but left without focus.
        searchView.setFocusable(false);
        searchView.clearFocus();
        // search_close_btn, search_edit_frame, search_button, search_src_text and search_plate are
        // the SearchView's own inner views; their padding, margins, text style and background are
        // adjusted here.
        searchView.findViewById(R.id.search_close_btn).setPadding(getResources().getDimensionPixelSize(R.dimen.search_clear_paddingLeft), 0, 0, 0);
        ((LinearLayout.LayoutParams) searchView.findViewById(R.id.search_edit_frame).getLayoutParams()).setMargins(getResources().getDimensionPixelSize(R.dimen.search_search_edit_paddingLeft), 0, 0, 0);
        searchView.findViewById(R.id.search_button).setPadding(0, 0, 0, 0);

        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextSize(16);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(getResources().getColor(R.color.ffcbcbcb));
        searchEditText.setPadding(0, 0, 0, 0);

        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.WHITE);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        resultAdapter = new SearchHistoryAdapter(this);
        recyclerView.setAdapter(resultAdapter);

        subscription.setOnClickListener(this);

        // Asks for the search-log titles; the reply fills hotTitles through apiCallback.
        searchLogPresenter.getSearchLog();

        // Reads saved history off the main thread. The Boolean tells the main thread whether
        // anything was added and the list needs redrawing. The debounce chain is subscribed only
        // after this step, whether or not any history existed.
        Observable.<Boolean>create(emitter -> {
                ArrayList<String> words = App.userPrefs.getSearchHistory();
                if (words != null) {
                    // Under the lock submitSearch holds while it changes the same list.
                    synchronized (this) {
                        resultAdapter.historyList.addAll(words);
                    }
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(load -> {
                    if (load) {
                        resultAdapter.notifyDataSetChanged();
                    }
                        // Text must stay unchanged for 15 ms before it reaches the handler, so
                        // fast typing sends only the last text.
                        queryEvents.debounce(15, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(query -> {

                                    // Empty text drops the hint titles and redraws the list, and
                                    // forgets the last query so the same word typed again asks again.
                                    if (TextUtils.isEmpty(query)) {
                                        lastQuery = "";
                                        resultAdapter.hintTitles = null;
                                        resultAdapter.notifyDataSetChanged();
                                    } else if (lastQuery.equals(query)) {
                                        //do nothing

                                    } else {
                                        // Spaces are stripped only from the request. Typing "ab c"
                                        // sends "abc" but stores "ab c" as lastQuery, so a later
                                        // "abc" counts as different and asks again.
                                        lastQuery = query;
                                        brandPresenter.getBrandList(lastQuery.replace(" ", ""));

                                    }
                                }).subscribe();
                }, Throwable::printStackTrace);
    }

    /**
     * Shared by both request models. onSuccess picks the adapter field by request path and redraws
     * the list, onError shows the message as a short toast, and the other callbacks do nothing.
     */
    private LoadCallback<ResponseData<Object>> apiCallback = new LoadCallback<ResponseData<Object>>() {

        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadEnd() {

        }

        @Override
        public void onSuccess(ResponseData<Object> result, String path) {
            // The search-log reply's data is an array of titles, while the brand-list reply's data
            // is a single TitlesData whose res holds the hints. A reply for any other path still
            // redraws the list.
            if (path.equals("/api/vehicle/search-log")) {
                resultAdapter.hotTitles = (TitlesData[]) result.data;
            } else if (path.equals("/api/config/brand-list")) {
                resultAdapter.hintTitles = ((TitlesData) result.data).res;
            }
            resultAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(ResponseData<Object> result, String path) {

        }

        @Override
        public void onError(String info, int code, String path) {
            AppUtils.showToast(SearchActivity.this.getApplicationContext(), info, Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping this view goes through the overridden finish, so the history is saved before
            // the activity closes.
            case R.id.subscription:
                finish();
                break;
        }
    }

    /**
     * Returning true tells the SearchView that the submit was handled here.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {


        SearchActivity.this.submitSearch(query);


        return true;
    }

    /**
     * Every change is passed on, including a change to empty text.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        emitQuery(query);
        return true;
    }

    public void emitQuery(String query) {
        queryEvents.onNext(query);
    }

    /**
     * Synchronized on the activity, the same monitor that onCreate's history load takes, because
     * both change historyList. The query moves to the front with no duplicates and at most three
     * entries: [a, b, c] plus d gives [d, a, b], and [a, b, c] plus b gives [b, a, c].
     */
    synchronized public void submitSearch(String query) {
        // Clearing the field also reaches onQueryTextChange with empty text, which drops the hint
        // titles after the debounce.
        searchEditText.setText("");
        if (!TextUtils.isEmpty(query)) {
            if (resultAdapter.historyList.contains(query)) {
                resultAdapter.historyList.remove(query);
                resultAdapter.historyList.add(0, query);
            } else {
                if (resultAdapter.historyList.size() < 3) {
                    resultAdapter.historyList.add(0, query);
                } else {
                    // Removing index 2 before inserting keeps a full list at three entries.
                    resultAdapter.historyList.remove(2);
                    resultAdapter.historyList.add(0, query);
                }

            }
            // The car list is opened with search kind 0 and the query text as typed.
            Bundle bundle = new Bundle();
            bundle.putInt("searchKind", 0);
            bundle.putString("searchContent", query);
            AppUtils.openActivityWithBundle(this, FavCarsListActivity.class, bundle, true);
            resultAdapter.notifyDataSetChanged();
        }
    }
}
