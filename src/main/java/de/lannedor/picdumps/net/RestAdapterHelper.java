/*
 * Builds a Retrofit adapter with a Gson converter and an OkHttp client for the picdump backend;
 * each call creates a fresh adapter, client and Gson.
 */
package de.lannedor.picdumps.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestAdapterHelper {
    public static RestAdapter create() {
        GsonBuilder builder = new GsonBuilder();
        // JSON dates must use day.month.year hours:minutes to be parsed.
        builder.setDateFormat("dd.MM.yyyy HH:mm");
        final Gson gson = builder.create();

        OkHttpClient okHttpClient = new OkHttpClient();
        // Both timeouts are ten minutes, so a slow download is not cut short.
        okHttpClient.setReadTimeout(10, TimeUnit.MINUTES);
        okHttpClient.setConnectTimeout(10, TimeUnit.MINUTES);

        // The picdumps.endpoint system property overrides the built-in endpoint.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("picdumps.endpoint", "https://backend.example"))
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .build();
    }
}
