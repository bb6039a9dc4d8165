/*
 * Builds a process-wide OkHttpClient when the application starts and stores it in a static field,
 * which stays null until onCreate has run. The client's Dns resolves each hostname through the
 * system resolver and returns every address found. An unresolvable name throws
 * UnknownHostException, which fails the OkHttp call.
 */
package com.minenia.premiummalpha;

import android.app.Application;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class MyDNSCustom extends Application {
    public static OkHttpClient globalOkHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // Cada domínio resolve para os seus próprios endereços
        Dns customDns = new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            }
        };

        globalOkHttpClient = new OkHttpClient.Builder()
                .dns(customDns)
                .build();
    }
}
