/*
 * Each getOkHttpClient call builds a new OkHttpClient with builder defaults.
 */
package com.solnobex.atenea360.data.repositories;

import okhttp3.OkHttpClient;

public class HttpClients {

    public static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }
}
