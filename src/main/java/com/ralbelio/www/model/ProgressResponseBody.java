/*
 * Wraps an OkHttp response body so that reading it reports download progress. The first call to
 * source builds one counting source over the wrapped body, and each read through it gives the
 * listener the body's content length and the running byte total.
 */
package com.ralbelio.www.model;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装ResponseBody，监听下载进度
 *
 *
 */
public class ProgressResponseBody extends ResponseBody {

    //实际的待包装响应体
    private final ResponseBody body;
    //进度回调接口
    private ProgressListener listener;
    //包装完成的BufferedSource
    private BufferedSource source;

    /**
     * 构造函数，赋值
     */
    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    /**
     * 重写调用实际的响应体的contentType
     */
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     */
    @Override
    public long contentLength() {
        return body.contentLength();
    }

    /**
     * 重写进行包装source
     */
    @Override
    public BufferedSource source() {
        if (source == null) {
            // Built once and reused, so every reader shares one byte count; a new wrapper per call
            // would restart the count and miss bytes already buffered.
            source = Okio.buffer(wrapSource(body.source()));
        }
        return source;
    }

    /**
     * 读取，回调进度接口
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {

            //当前读取字节数
            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesCount = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                bytesRead += bytesCount != -1 ? bytesCount : 0;
                // Fires on every read, including the final read that returns -1. Example: 10000
                // bytes read as 8192 and then 1808 report (10000, 8192), then (10000, 10000), and
                // (10000, 10000) again at the end. A length of -1 means the size is not known.
                if (listener != null) {
                    //回调总长度和当前已读取的字节数
                    listener.onProgressLong(body.contentLength(), bytesRead);
                }
                return bytesCount;
            }

        };
    }

}
