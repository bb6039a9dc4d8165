/*
 * Retrofit GET endpoints that return the channel feed as OutputJSON; ChannelsActivity calls only
 * fetchChannels.
 */
package com.minenia.premiummalpha;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChannelsApiService {
    @GET("/cache/alpha/channels/5f8dd931978ef40abef4ab92")
    Call<OutputJSON> fetchChannels();
    @GET("/cache/hibridy/output")
    Call<OutputJSON> fetchChannelsiptv();
}
