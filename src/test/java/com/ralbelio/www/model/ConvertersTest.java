/*
 * Unit tests for model helpers that need no Android runtime. They cover a Gson converter factory's
 * round trip of a TokenData, ProgressRequestBody reporting while it writes, Java serialization of
 * a car list, and the pinyin comparator of MedicineBean. Each test builds its own objects, and
 * nothing is shared between them.
 */
package com.ralbelio.www.model;

import com.google.gson.Gson;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.MedicineBean;
import com.ralbelio.www.model.beans.TokenData;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConvertersTest {

    @Test
    @SuppressWarnings("unchecked")
    public void beanGoesOutAsJsonAndComesBack() throws IOException {
        GsonConverterFactory factory = GsonConverterFactory.createWith(new Gson());
        TokenData token = new TokenData();
        token.token = "t-1";
        token.uid = "7";

        // The last argument, the Retrofit instance, is passed as null, so the test relies on the
        // factory not needing it.
        Converter<TokenData, RequestBody> out = (Converter<TokenData, RequestBody>)
                factory.requestBodyConverter(TokenData.class, new Annotation[0], new Annotation[0], null);
        RequestBody body = out.convert(token);
        Buffer sent = new Buffer();
        body.writeTo(sent);
        String json = sent.readUtf8();
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        // Gson leaves out null fields by default, so only the two fields that were set appear in
        // the JSON.
        assertEquals("{\"token\":\"t-1\",\"uid\":\"7\"}", json);

        Converter<ResponseBody, TokenData> in = (Converter<ResponseBody, TokenData>)
                factory.responseBodyConverter(TokenData.class, new Annotation[0], null);
        TokenData back = in.convert(ResponseBody.create(MediaType.parse("application/json"), json));
        assertEquals("7", back.uid);
        // Whether the whole bean comes back equal depends on how TokenData defines equals.
        assertEquals(token, back);
    }

    @Test
    public void progressIsReportedWhileTheBodyIsWritten() throws IOException {
        final List<long[]> reports = new ArrayList<>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgressLong(long total, long current) {
                reports.add(new long[]{total, current});
            }
        };
        // The body is 20000 zero bytes, large enough that its writing is reported in more than one
        // step.
        byte[] bytes = new byte[20000];
        ProgressRequestBody<?> body = new ProgressRequestBody<>(RequestBody.create(MediaType.parse("image/png"), bytes), listener);
        Buffer sink = new Buffer();
        body.writeTo(sink);

        assertEquals(bytes.length, sink.size());
        assertTrue("reported in steps", reports.size() > 1);
        long last = 0;
        for (long[] report : reports) {
            assertEquals(bytes.length, report[0]);
            // Each report's written count must grow strictly, and after the loop the last count
            // must equal the total.
            assertTrue(report[1] > last);
            last = report[1];
        }
        assertEquals(bytes.length, last);

        // written again (a retry), the whole body reaches the new sink
        Buffer again = new Buffer();
        body.writeTo(again);
        assertEquals(bytes.length, again.size());
    }

    @Test
    public void aCarListWithItsCarsCanBeSerialized() throws IOException {
        BuyCarsData list = new BuyCarsData();
        list.res = new ArrayList<>(Collections.singletonList(new BuyCarsData.Res()));
        // This fails with NotSerializableException if the list, its Res class or a field type they
        // hold can't be serialized. The test passes simply by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list);
    }

    @Test
    public void namesWithTheSameIndexLetterCompareEqual() {
        // Both names begin with a digit rather than a Chinese character, and the comparator must
        // rank them as equal.
        List<MedicineBean> beans = MedicineBean.filledData(new String[]{"4S店", "9号"});
        assertEquals(0, new MedicineBean.PinyinComparator().compare(beans.get(0), beans.get(1)));
    }
}
