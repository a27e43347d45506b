/*
 * Wraps an OkHttp request body so that, as it is written out, each chunk that reaches the network
 * sink is counted and reported to the listener as total and bytes written so far. Content type and
 * length come straight from the wrapped body; only writeTo adds the counting layer.
 */
package com.ralbelio.www.model;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装RequestBody，监听上传进度
 *
 *
 */
public class ProgressRequestBody<T> extends RequestBody {
    //实际的待包装请求体
    private RequestBody delegate;
    //进度回调接口
    private ProgressListener listener;
    //包装完成的BufferedSink
    private BufferedSink sink;

    /**
     * 构造函数，赋值
     */
    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * 重写调用实际的请求体的contentType
     */
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     */
    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    /**
     * 重写进行写入
     */
    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        // Each write wraps the sink it is given, so a second write (a retry) reaches its own
        // sink and counts its bytes from zero.
        this.sink = Okio.buffer(wrapSink(sink));
        // The wrapped body writes into the counting buffered sink, so each chunk the buffer passes
        // down triggers one progress callback.
        delegate.writeTo(this.sink);
        // The buffered sink holds bytes until flushed; without this the tail of the body would not
        // reach the real sink, and the last callback, where written equals total, would not fire.
        this.sink.flush();
    }

    /**
     * 写入，回调进度接口
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {

            //当前写入字节数
            long bytesWritten = 0L;
            //总字节长度
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                //获取总字节长度
                if (contentLength == 0) {
                    // Read on the first chunk. A length of 0 is queried again on each write, while
                    // -1 for an unknown length is kept as it is.
                    contentLength = contentLength();
                }
                // Example: a 3000-byte body passed down as 2048 and then 952 bytes reports (3000,
                // 2048) and then (3000, 3000).
                bytesWritten += byteCount;
                if (listener != null) {
                    listener.onProgressLong(contentLength, bytesWritten);
                }
            }

        };
    }

}
