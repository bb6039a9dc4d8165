/*
 * Retrofit GET calls that take a full URL at call time and return the body as String.
 */
package com.minenia.premiummalpha;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<String> fetchCanais(@Url String url);

    @GET
    Call<String> fetchDetalhesCanais(@Url String url);
}
