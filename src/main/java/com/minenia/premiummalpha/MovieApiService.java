/*
 * Retrofit declaration of a GET on "movie/{id}", relative to the client's base URL, with the
 * response body converted to MovieDetail.
 */
package com.minenia.premiummalpha;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MovieApiService {
    @GET("movie/{id}")
    Call<MovieDetail> getMovieDetails(@Path("id") String movieId);
}
