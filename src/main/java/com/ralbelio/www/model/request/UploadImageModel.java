/*
 * Uploads a list of local image files in one request through DataRepository.uploadImages, passing
 * the ProgressListener on, and reports the outcome to a LoadCallback tagged with the upload-img
 * path. As in the other request models, a map step stores the response and sends positive codes to
 * callback.onFailure, and onCompleted adds error 7 when nothing was stored. Unlike them, onSuccess
 * sorts the response by its code before anything reaches callback.onSuccess.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ProgressListener;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UploadImgData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;

public class UploadImageModel extends BaseModel {
    private ResponseData<UploadImgData> uploadResult;
    private LoadCallback<ResponseData<UploadImgData>> callback;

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

    public UploadImageModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    /**
     * files and listener are passed on unchanged, with no check here for an empty list or a null
     * listener.
     */
    public void uploadImages(ArrayList<String> files, ProgressListener listener) {
        // A positive code is reported through onFailure and still stored, which keeps onCompleted from
        // adding error 7.
        Observable<ResponseData<UploadImgData>> observable = DataRepository.getInstance().uploadImages(files, listener).map(data -> {
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/common/upload-img");
            }
            uploadResult = data;
            return uploadResult;
        });

        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<UploadImgData>() {
                    @Override
                    public void onStart() {
                        uploadResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/common/upload-img");
                        callback.onLoadEnd();
                    }

                    // Splits by code: -1 goes to handleError, 0 and 2 go to callback.onError, and
                    // any other code, for example 1, goes to callback.onSuccess. None of these
                    // branches calls onLoadEnd; onCompleted does that.
                    @Override
                    public void onSuccess(ResponseData<UploadImgData> response) {
                        // -1 goes through BaseModel's handleError rather than the callback.
                        if (response.code == -1) {
                            handleError(response.msg, response.code);
                        } else if (response.code == 0) {
                            callback.onError(response.msg, response.code, "/api/common/upload-img");
                        } else if (response.code == 2) {
                            callback.onError(response.msg, response.code, "/api/common/upload-img");
                        } else {
                            callback.onSuccess(response, "/api/common/upload-img");
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onSuccess has sorted the codes, so a stored response of any
                        // code skips error 7 here.
                        if (uploadResult == null) {
                            callback.onError("接口调用失败", 7, "/api/common/upload-img");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
