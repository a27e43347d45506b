/*
 * Plugs Gson into Retrofit. For each response type it builds a GsonResponseBodyConverter, and for
 * each request body it builds a JsonRequestBodyConverter; both share the TypeAdapter that Gson
 * resolves for that type. create uses a default Gson, while createWith takes a configured one and
 * the constructor rejects null.
 */
package com.ralbelio.www.model;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Gson转换工厂类
 */
public class GsonConverterFactory extends Converter.Factory {

    public static GsonConverterFactory create() {
        return createWith(new Gson());
    }

    public static GsonConverterFactory createWith(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofitInit) {
        // getAdapter resolves the adapter once per type here, and the converter reuses it for
        // every call of that endpoint.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofitInit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Never returns null, so this factory takes every request body type Retrofit asks about,
        // and factories added after it are not consulted for request bodies.
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

}
