package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UserData;

import e.a.b.a_2;
import e.g_2;
import e.i.c_2;
import e.l.b_2;

/**
 * Loads the current user's info. Every callback carries the user-info path. The lifecycle
 * overrides are empty, so stopping the request is left to the subscription containers passed to
 * the constructor.
 */
public class UserInfoModel extends BaseModel {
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
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public UserInfoModel(Context context, b_2 pauseSubscriptions, b_2 destroySubscriptions) {
        super(context, pauseSubscriptions, destroySubscriptions);

    }

    @Override
    public void release() {
    }

    public void getUserInfo() {
        g_2<ResponseData<UserData>> observable = DataRepository.getInstance().getUserInfo().v(user -> {
            // A positive code is reported as onFailure, but the response is kept. Because of that,
            // s_ will not report error 7 too.
            if (user != null && user.code > 0) {
                callback.onFailure(user, "/api/appuser/user-info");
            }
            userInfoResult = user;
            return userInfoResult;
        });

        subscriptions.a(observable.d(c_2.e()).a(a_2.a())
                .b(new ResponseSubscriber<UserData>() {
                    @Override
                    public void k_() {
                        // Reset at start so that only a response from this call can satisfy the
                        // null check in s_.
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
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void s_() {
                        if (userInfoResult == null) {
                            callback.onError("接口调用失败", 7, "/api/appuser/user-info");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
