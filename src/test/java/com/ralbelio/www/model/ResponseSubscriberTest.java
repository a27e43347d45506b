/*
 * Tests the routing of ResponseSubscriber by calling its onNext and onError directly on a
 * Recorder. Recorder logs each callback as a string, so the order and the codes can be checked in
 * one list. One test covers reply codes and null, and the other covers which error code each kind
 * of exception gets.
 */
package com.ralbelio.www.model;

import com.ralbelio.www.model.beans.ResponseData;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.exceptions.CompositeException;

import static org.junit.Assert.assertEquals;

public class ResponseSubscriberTest {

    /** Records each callback as "kind:code:message". */
    private static class Recorder extends ResponseSubscriber<String> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void showError(String message, int code) {
            calls.add("error:" + code + ":" + message);
        }

        @Override
        public void onSuccess(ResponseData<String> repoData) {
            calls.add("success:" + repoData.data);
        }

        @Override
        public void onFailure(String message, int code) {
            calls.add("failure:" + code + ":" + message);
        }
    }

    /**
     * Builds a reply with the given code, message and data.
     */
    private static ResponseData<String> reply(int code, String msg, String data) {
        ResponseData<String> r = new ResponseData<>();
        r.code = code;
        r.msg = msg;
        r.data = data;
        return r;
    }

    @Test
    public void eachResponseCodeReachesItsCallback() {
        Recorder r = new Recorder();
        r.onNext(reply(1, "ok", "payload"));
        r.onNext(reply(0, "wrong password", null));
        r.onNext(reply(-1, "log in again", null));
        r.onNext(reply(2, "unknown account", null));
        r.onNext(null);
        // Code 1 goes to onSuccess. Code 0 goes to showError with CODE_REQUEST_FAILED and the
        // server's message. Codes -1 and 2 go to onFailure with their own code. A null reply goes
        // to showError with CODE_EMPTY_DATA and a fixed message.
        assertEquals(Arrays.asList(
                "success:payload",
                "error:" + ResponseSubscriber.CODE_REQUEST_FAILED + ":wrong password",
                "failure:-1:log in again",
                "failure:2:unknown account",
                "error:" + ResponseSubscriber.CODE_EMPTY_DATA + ":返回空数据"), r.calls);
    }

    @Test
    public void eachKindOfErrorGetsItsCode() {
        Recorder r = new Recorder();
        // A 500 response with an empty body produces the HttpException.
        HttpException http = new HttpException(Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "")));
        r.onError(http);
        r.onError(new UnknownHostException("nowhere"));
        r.onError(new SocketTimeoutException());
        r.onError(new IOException("broken"));
        r.onError(new IllegalStateException("odd"));
        // A composite error is judged by its first cause.
        r.onError(new CompositeException(Arrays.asList(new SocketTimeoutException(), new IOException())));
        List<Integer> codes = new ArrayList<>();
        for (String call : r.calls) {
            // After splitting on ":", element 1 is the code in every record, and "-1" parses too.
            // The messages are not compared here.
            codes.add(Integer.parseInt(call.split(":")[1]));
        }
        // A plain IOException gets CODE_IO_ERROR, but SocketTimeoutException, which is also an
        // IOException, gets CODE_TIMEOUT. Any other exception gets CODE_OTHER_ERROR.
        assertEquals(Arrays.asList(ResponseSubscriber.CODE_SERVER_ERROR, ResponseSubscriber.CODE_UNKNOWN_HOST,
                ResponseSubscriber.CODE_TIMEOUT, ResponseSubscriber.CODE_IO_ERROR,
                ResponseSubscriber.CODE_OTHER_ERROR, ResponseSubscriber.CODE_TIMEOUT), codes);
    }
}
