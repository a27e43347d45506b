/*
 * Wraps the request and response bodies of each network call so that writing and reading them
 * reports to the current listener. With no listener set, calls pass through unchanged. One shared
 * instance serves every call, so the most recently set listener hears about any call in flight.
 */
package com.ralbelio.www;

import com.ralbelio.www.model.ProgressListener;
import com.ralbelio.www.model.ProgressRequestBody;
import com.ralbelio.www.model.ProgressResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports the progress of the app's uploads and downloads to the listener that DataRepository
 * registers before it sends them.
 */
public class ProgressTracker implements Interceptor {
    public static final ProgressTracker instance = new ProgressTracker();

    private volatile ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Reads the volatile field once, so the null check and both wrappers use the same listener
        // even if setListener runs meanwhile.
        ProgressListener current = listener;
        Request request = chain.request();
        if (current == null) {
            return chain.proceed(request);
        }
        // GET requests have no body, so for them only the response is wrapped.
        if (request.body() != null) {
            request = request.newBuilder()
                    .method(request.method(), new ProgressRequestBody<>(request.body(), current))
                    .build();
        }
        Response response = chain.proceed(request);
        return response.newBuilder().body(new ProgressResponseBody(response.body(), current)).build();
    }
}
