/*
 * Subscriber for ResponseData streams that sends each outcome to one of three abstract callbacks.
 * Transport errors, null responses and code 0 go to showError with a local CODE_ constant. Code 1
 * goes to onSuccess, and -1 or any other server code goes to onFailure with that code. onError and
 * handleData are final, so subclasses shape the result only through the three callbacks.
 */
package com.ralbelio.www.model;

import com.ralbelio.www.model.beans.ResponseData;

import retrofit2.HttpException;

import rx.Subscriber;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 基础 服务器错误处理,根据返回的code{@link #handleData(ResponseData)}处理,
 * 失败时调用{@link #showError(String, int)}或{@link #onFailure(String, int)}
 */
public abstract class ResponseSubscriber<T> extends Subscriber<ResponseData<T>> {
    /**
     * These local codes go to showError and are separate from the server codes that onFailure
     * receives.
     */
    public static final int CODE_EMPTY_DATA = 0;
    public static final int CODE_REQUEST_FAILED = 1;


    public static final int CODE_SERVER_ERROR = 2;//服务器错误
    public static final int CODE_UNKNOWN_HOST = 3;
    public static final int CODE_TIMEOUT = 4;
    public static final int CODE_IO_ERROR = 5;
    public static final int CODE_OTHER_ERROR = 6;
    public static final int CODE_RESERVED = 7;


    @Override
    public void onNext(ResponseData<T> trs) {
        handleData(trs);
    }

    @Override
    public final void onError(Throwable e) {
        // Only the first throwable in the CompositeException list is classified. An empty list throws
        // IndexOutOfBoundsException.
        if (e instanceof rx.exceptions.CompositeException) {
            ArrayList<Throwable> causes = new ArrayList<>(((rx.exceptions.CompositeException) e).getExceptions());
            e = causes.get(0);
        }
        int code;
        String message;
        // UnknownHostException and SocketTimeoutException are themselves IOExceptions, so they
        // must be tested before the IOException branch or they would be reported as read errors.
        if (e instanceof HttpException) {
            message = "服务器错误!";
            code = CODE_SERVER_ERROR;
        } else if (e instanceof UnknownHostException) {
            message = "找不到服务器";
            code = CODE_UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            message = "服务器链接超时";
            code = CODE_TIMEOUT;
        } else if (e instanceof IOException) {
            message = "读取数据错误";
            code = CODE_IO_ERROR;
        } else {
            // Any other throwable shows its toString and its message in the text passed to
            // showError.
            message = "错误信息-" + e.toString() + "-" + e.getMessage();
            code = CODE_OTHER_ERROR;
        }
        showError(message, code);
        // The stack trace is printed after showError, whatever the branch taken.
        e.printStackTrace();

    }

    @Override
    public void onCompleted() {
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 根据服务器返回的code来处理各种情况
     */
    public final void handleData(ResponseData<T> repoData) {
        // A null response is replaced by a stub with code 0, and only showError is called, with
        // CODE_EMPTY_DATA and the stub's message.
        if (repoData == null) {
            repoData = new ResponseData<>();
            repoData.code = 0;
            repoData.msg = "返回空数据";
            showError(repoData.msg, CODE_EMPTY_DATA);
        } else if (repoData.code == -1) {
            onFailure(repoData.msg, -1);
        } else if (repoData.code == 0) {
            showError(repoData.msg, CODE_REQUEST_FAILED);
        } else if (repoData.code == 1) {
            onSuccess(repoData);
        } else {
            //其他code交给onFailure处理
            onFailure(repoData.msg, repoData.code);
        }
    }

    /**
     * 显示错误信息
     */
    public abstract void showError(String message, int code);

    /**
     * 只在成功后调用 如果没有处理以上的全局code结果,会调用到此方法
     */
    public abstract void onSuccess(ResponseData<T> repoData);

    /**
     * 失败 如果没有处理以上的全局code结果,会调用到此方法
     */
    public abstract void onFailure(String message, int code);
}
