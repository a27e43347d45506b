/*
 * Holds one process-wide set of shared services behind a lazily created holder singleton: a Gson
 * instance, plus the DataApi and AmapApi clients built with it. getInstance(context) must run
 * before any static getter, because the getters read the components field and only getInstance
 * fills it. The context from that first call is the one kept, and contexts passed later are
 * ignored.
 */
package com.ralbelio.www.model;

import android.content.Context;

import com.ralbelio.www.AmapApi;
import com.ralbelio.www.DataApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class AppComponents {
    private Components components;

    private AppComponents() {

    }

    public static AppComponents getInstance(Context context) {
        // Only the first call builds the components, so repeated calls return the same services.
        if (Holder.INSTANCE.components == null) {
            Holder.INSTANCE.components = new Components(context);
        }
        return Holder.INSTANCE;
    }

    private static AppComponents requireInstance() {
        if (Holder.INSTANCE == null) {
            throw new NullPointerException("还未初始化");
        } else {
            return Holder.INSTANCE;
        }
    }

    public static DataApi getDataService() {
        return requireInstance().components.dataService;
    }

    public static AmapApi getAmapService() {
        return requireInstance().components.amapService;
    }

    public static Gson getGson() {
        return requireInstance().components.gson;
    }

    private static class Components {
        Context context;
        Gson gson;
        DataApi dataService;
        AmapApi amapService;

        /**
         * Both API factories receive this same Gson instance, so every client shares one JSON
         * configuration.
         */
        private Components(Context context) {
            this.context = context;
            gson = new GsonBuilder()
                    .create();
            dataService = DataApi.ApiFactory.create(gson);
            amapService = AmapApi.ApiFactory.create(gson);
        }
    }

    private static class Holder {
        private static AppComponents INSTANCE = new AppComponents();
    }
}
