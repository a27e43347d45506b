package com.ralbelio.www.model;

import c.ac;
import c.ae;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import d.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Gson转换工厂类
 */
public class GsonConverterFactory extends d.e_2.a_2 {

    /**
     * Uses a Gson with default settings. Pass a configured one to createWith instead.
     */
    public static GsonConverterFactory create() {
        return createWith(new Gson());
    }

    public static GsonConverterFactory createWith(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    /**
     * A null gson fails here, at construction, rather than later during conversion.
     */
    private GsonConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public d.e_2<ae, ?> a(Type type, Annotation[] annotations, n retrofitInit) {
        // Both overrides look up the adapter for the exact requested type, so a type Gson cannot
        // handle fails when the converter is requested.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public d.e_2<?, ac> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, n retrofitInit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

}
