/*
 * Fetches user information through DataRepository.getUserInfo, which takes no arguments here, and
 * reports it to a LoadCallback tagged with the user-info path. The map step keeps the response in
 * userInfoResult and reports positive codes through callback.onFailure. The main-thread subscriber
 * forwards start, errors, success and end, and onCompleted sends error 7 when nothing was kept.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UserData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UserInfoModel extends BaseModel {
    /**
     * The only state shared between the map step and onCompleted. Overlapping getUserInfo calls
     * use the same field.
     */
    private ResponseData<UserData> userInfoResult;
    private LoadCallback<ResponseData<UserData>> callback;

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setCallback(LoadCallback callback) {
        // Used without a null check by the map step and every subscriber method, so set it before
        // getUserInfo.
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public UserInfoModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);

    }

    @Override
    public void release() {
    }

    public void getUserInfo() {
        Observable<ResponseData<UserData>> observable = DataRepository.getInstance().getUserInfo().map(user -> {
            // A positive code is reported as onFailure, but the response is kept. Because of that,
            // onCompleted will not report error 7 too.
            if (user != null && user.code > 0) {
                callback.onFailure(user, "/api/appuser/user-info");
            }
            userInfoResult = user;
            return userInfoResult;
        });

        // The request is subscribed on an io thread and the subscriber methods run on the main
        // thread. The subscription lives in destroySubscriptions until that composite is
        // unsubscribed.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<UserData>() {
                    @Override
                    public void onStart() {
                        // Reset at start so that only a response from this call can satisfy the
                        // null check in onCompleted.
                        userInfoResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/appuser/user-info");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(final ResponseData<UserData> response) {
                        callback.onSuccess(response, "/api/appuser/user-info");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // This class does not override handleError, so every code, including 2,
                        // gets BaseModel's handling.
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        if (userInfoResult == null) {
                            callback.onError("接口调用失败", 7, "/api/appuser/user-info");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
