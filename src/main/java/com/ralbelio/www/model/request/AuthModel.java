/*
 * Runs the account requests: sending an SMS code, registering (plain or third-party), logging in
 * by password, logging in with a third-party token, and resetting a password. Each method wraps a
 * DataRepository call in the same RxJava shape. A map step stores the response in a field and
 * reports a positive code through callback.onFailure. A main-thread subscriber then forwards
 * start, error, success and end to the callback, and onCompleted reports error 7 when no response
 * was stored. On success, register, login and authLogin first write uid, token and the login flag
 * to App.userPrefs on an io thread, and only then call callback.onSuccess; authResult and the
 * public authType are shared across methods.
 */
package com.ralbelio.www.model.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.TokenData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.LoginActivity;
import com.ralbelio.www.views.LoginRegisterActivity;
import com.ralbelio.www.views.MainActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AuthModel extends BaseModel {
    /**
     * auth_type for a plain phone account: register sends it when isThirdLogin is false, and
     * authType returns to it when a third-party flow ends.
     */
    public static final String AUTH_TYPE_NONE = "0";
    /**
     * Third-party values for authType. authLogin, handleError and the third-party branch of
     * register pass authType on as it stands, without checking it.
     */
    public static final String AUTH_TYPE_SINA = "1";
    public static final String AUTH_TYPE_WEIXIN = "2";
    /**
     * Shared by register, login, authLogin and resetPassword. Each onStart sets it to null and
     * each map step stores the response, so onCompleted's null check tells whether that request
     * mapped a response; overlapping calls share this one field.
     */
    private ResponseData<TokenData> authResult;
    private LoadCallback<ResponseData<TokenData>> callback;
    /**
     * Public and mutable, so callers set it before a third-party request. It is reset to
     * AUTH_TYPE_NONE after a successful third-party register or authLogin, and when the
     * registration screen opened for code 2 returns anything but RESULT_OK.
     */
    public String authType = AUTH_TYPE_NONE;

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setCallback(LoadCallback callback) {
        // There is no null check here or where it is used, so a callback must be set before any
        // request runs, or the first onStart throws.
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public AuthModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    /**
     * Stays null until the send-code mapping step runs. onCompleted uses it to tell an empty result from a
     * delivered response.
     */
    private ResponseData<TokenData> sendCodeResult;

    public void sendCode(String mobile) {
        // The map step sits before observeOn, so its callback.onFailure call is not moved to the
        // main thread; only the subscriber methods are.
        Observable<ResponseData<TokenData>> observable = DataRepository.getInstance().sendSmsCode(mobile).map(responseData -> {
            // A positive server code is reported through onFailure here, but the response is still
            // stored. Because of that, onCompleted will not add the generic error 7 as well.
            if (responseData != null && responseData.code > 0) {
                callback.onFailure(responseData, "/api/common/send-code");
            }
            sendCodeResult = responseData;
            return sendCodeResult;
        });

        // Upstream work is subscribed on an io thread and the subscriber methods run on the main
        // thread. Adding the subscription to destroySubscriptions lets the owner end the request
        // by unsubscribing that composite.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TokenData>() {
                    @Override
                    public void onStart() {
                        // Cleared when the request starts, so a response from an earlier call
                        // cannot hide an empty result in onCompleted.
                        sendCodeResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        // Reports the error and closes the load here, without waiting for
                        // onCompleted.
                        callback.onError(msg, code, "/api/common/send-code");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData<TokenData> response) {
                        callback.onSuccess(response, "/api/common/send-code");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Goes through this class's handleError, so code 2 opens third-party
                        // registration even for the SMS request.
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        if (sendCodeResult == null) {
                            callback.onError("接口调用失败", 7, "/api/common/send-code");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }

    /**
     * Registers an account. With isThirdLogin false, the form carries auth_type "0" plus username,
     * phone, code, pwd and the stored third-party token, union id and image. With isThirdLogin
     * true, auth_type is authType and auth_name repeats name.
     */
    public void register(final String name, final String mobile, final String code, final String psw, final boolean isThirdLogin) {
        // The ParamMap is created when register is called. flatMap fills it and starts the request
        // only once the chain is subscribed, on the io thread.
        Observable<ResponseData<TokenData>> observable = Observable.just(new ParamMap()).flatMap(paramMap -> {
            if (isThirdLogin) {
                paramMap.putValue("img", App.userPrefs.getAuthImg());
                paramMap.putValue("auth_type", authType);
                paramMap.putValue("auth_name", name);
            } else {
                paramMap.putValue("auth_type", AUTH_TYPE_NONE);
            }
            paramMap.putValue("username", name);
            paramMap.putValue("phone", mobile);
            paramMap.putValue("code", code);
            paramMap.putValue("pwd", psw);
            // These values come from App.userPrefs in both branches, so a plain registration also
            // sends whatever third-party data is still stored.
            paramMap.putValue("auth_token", App.userPrefs.getThirdToken());
            paramMap.putValue("auth_id", App.userPrefs.getThirdUnionId());
            paramMap.putValue("img", App.userPrefs.getAuthImg());
            return DataRepository.getInstance().registerByParams((java.util.Map<String, String>) paramMap);
        }).map(responseData -> {
            if (responseData != null && responseData.code > 0) {
                callback.onFailure(responseData, "/api/user/reg");
            }
            authResult = responseData;
            return authResult;
        });

        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TokenData>() {
                    @Override
                    public void onStart() {
                        authResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/user/reg");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(final ResponseData<TokenData> response) {
                        // Login state is written on an io thread first. callback.onSuccess runs on
                        // the main thread only after that finishes, so the callback sees uid,
                        // token and the login flag already stored. If response.data is null, the
                        // map throws, the error is only printed, and callback.onSuccess never
                        // runs.
                        destroySubscriptions.add(Observable.just(0).map(integer -> {
                            App.userPrefs.setUid(response.data.uid);
                            App.userPrefs.setToken(response.data.token);
                            App.userPrefs.setLogin(true);
                            if (MainActivity.instance != null) {
                                // Sent only when a MainActivity instance exists; otherwise nothing
                                // pushes the state change.
                                MainActivity.instance.stateSubject.onNext("LOGIN_OUT");
                            }
                            // Only for a third-party registration: keep the image the response
                            // returned and set authType back to AUTH_TYPE_NONE.
                            if (isThirdLogin) {
                                App.userPrefs.setAuthImg(response.data.img);
                                authType = AUTH_TYPE_NONE;
                            }
                            return true;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    callback.onSuccess(response, "/api/user/reg");
                                }, Throwable::printStackTrace));
                    }

                    @Override
                    public void onCompleted() {
                        if (authResult == null) {
                            callback.onError("接口调用失败", 7, "/api/user/reg");
                        }
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // For code 2, handleError only schedules the registration screen on
                        // another thread, so onLoadEnd runs before that screen opens.
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }
                }));
    }

    public void login(final String mobile, final String psw) {
        // Password login. Its map step mirrors the one in register and writes the same authResult
        // field.
        Observable<ResponseData<TokenData>> observable = DataRepository.getInstance().loginByPassword(mobile, psw).map(responseData -> {
            if (responseData != null && responseData.code > 0) {
                callback.onFailure(responseData, "/api/user/login");
            }
            authResult = responseData;
            return authResult;
        });

        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TokenData>() {
                    @Override
                    public void onStart() {
                        authResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/user/login");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(final ResponseData<TokenData> response) {
                        destroySubscriptions.add(Observable.just(0).map(integer -> {
                            App.userPrefs.setUid(response.data.uid);
                            App.userPrefs.setToken(response.data.token);
                            App.userPrefs.setLogin(true);
                            // Of the login paths, only password login stores the phone number it
                            // used.
                            App.userPrefs.setLoginPhone(mobile);
                            if (MainActivity.instance != null) {
                                MainActivity.instance.stateSubject.onNext("LOGIN_OUT");
                            }
                            return true;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    callback.onSuccess(response, "/api/user/login");
                                }, Throwable::printStackTrace));
                    }

                    @Override
                    public void onCompleted() {
                        if (authResult == null) {
                            callback.onError("接口调用失败", 7, "/api/user/login");
                        }
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }
                }));
    }

    /**
     * Replaces the base handling for code 2 only; every other code goes to BaseModel.handleError.
     * The code 2 branch casts context to LoginActivity, so it requires this model to be built with
     * a LoginActivity.
     */
    @Override
    public void handleError(String msg, int code) {
        // Code 2 opens registration for the third-party login and finishes the login screen on success
        if (code == 2) {
            // Steps in order: build the intent on an io thread, start the screen for result on the
            // main thread, read the result on io to update prefs, then finish or show a toast on
            // main.
            destroySubscriptions.add(Observable.just(0)
                    .map(integer -> {
                        Intent intent = new Intent(context, LoginRegisterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ThirdLogin", true);
                        // The registration screen receives the current authType and the stored
                        // third-party name.
                        bundle.putString("authType", authType);
                        String name = App.userPrefs.getThirdName();
                        bundle.putString("third_name", name);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing registration screen
                        // forward instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtras(bundle);
                        return intent;
                    })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .flatMap(intent -> {
                        // Uses request code 100. The Observable from resultDispatcher emits the
                        // result that the next map step reads.
                        return ((LoginActivity) context).resultDispatcher.startActivityForResult((LoginActivity) context, intent, 100, null);
                    })
                    .observeOn(Schedulers.io())
                    .map(result -> {
                        Boolean success = false;
                        // RESULT_OK marks this screen as successful too.
                        // Any other result clears authType and all stored third-party data, so a
                        // later attempt starts from nothing.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            ((LoginActivity) context).setResult(Activity.RESULT_OK);
                            success = true;
                        } else {
                            authType = AUTH_TYPE_NONE;
                            App.userPrefs.setAuthImg(null);
                            App.userPrefs.setThirdName(null);
                            App.userPrefs.setThirdUnionId(null);
                            App.userPrefs.setThirdToken(null);
                        }
                        return success;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        // On success, the login screen finishes with the RESULT_OK set in the
                        // previous step. Otherwise a short failure toast is shown, using the
                        // application context.
                        if (success) {
                            ((LoginActivity) context).finish();
                        } else {
                            AppUtils.showToast(context.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT);
                        }
                    }, Throwable::printStackTrace));
        } else {
            super.handleError(msg, code);
        }
    }

    public void authLogin() {
        // authType and the stored token, union id and image are read inside flatMap, so they are
        // taken on the io thread at subscription.
        Observable<ResponseData<TokenData>> observable = Observable.just(0).flatMap(integer -> {
            ParamMap paramMap = new ParamMap();
            paramMap.putValue("auth_type", authType);
            paramMap.putValue("auth_token", App.userPrefs.getThirdToken());
            paramMap.putValue("auth_id", App.userPrefs.getThirdUnionId());
            paramMap.putValue("img", App.userPrefs.getAuthImg());
            return DataRepository.getInstance().loginByParams((java.util.Map<String, String>) paramMap);
        }).map(responseData -> {
            if (responseData != null && responseData.code > 0) {
                callback.onFailure(responseData, "/api/user/auth-login");
            }
            authResult = responseData;
            return authResult;
        });

        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TokenData>() {
                    @Override
                    public void onStart() {
                        authResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/user/auth-login");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(final ResponseData<TokenData> response) {
                        // Stores uid, token, the login flag and the returned image, then resets
                        // authType, all before callback.onSuccess runs on the main thread.
                        destroySubscriptions.add(Observable.just(0).map(integer -> {
                            App.userPrefs.setUid(response.data.uid);
                            App.userPrefs.setToken(response.data.token);
                            App.userPrefs.setLogin(true);
                            App.userPrefs.setAuthImg(response.data.img);
                            if (MainActivity.instance != null) {
                                MainActivity.instance.stateSubject.onNext("LOGIN_OUT");
                            }
                            authType = AUTH_TYPE_NONE;
                            return true;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    callback.onSuccess(response, "/api/user/auth-login");
                                }, Throwable::printStackTrace));
                    }

                    @Override
                    public void onCompleted() {
                        if (authResult == null) {
                            callback.onError("接口调用失败", 7, "/api/user/auth-login");
                        }
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }
                }));
    }

    /**
     * Takes code before psw, in the order of DataRepository.resetPassword.
     */
    public void resetPassword(final String mobile, final String code, final String psw) {
        // The map step saves mobile as the forgotten-password phone for every mapped response,
        // including one with a positive code; for example, code 1 both reports onFailure and
        // stores the number.
        Observable<ResponseData<TokenData>> observable = DataRepository.getInstance().resetPassword(mobile, code, psw).map(responseData -> {
            if (responseData != null && responseData.code > 0) {
                callback.onFailure(responseData, "/api/user/reset-pwd");
            }
            authResult = responseData;
            App.userPrefs.setForgetPswPhone(mobile);
            return authResult;
        });

        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TokenData>() {
                    @Override
                    public void onStart() {
                        authResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/user/reset-pwd");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(final ResponseData<TokenData> response) {
                        // Unlike login, a reset leaves uid, token and the login flag untouched.
                        callback.onSuccess(response, "/api/user/reset-pwd");
                    }

                    @Override
                    public void onCompleted() {
                        if (authResult == null) {
                            callback.onError("接口调用失败", 7, "/api/user/reset-pwd");
                        }
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }
                }));
    }
}
