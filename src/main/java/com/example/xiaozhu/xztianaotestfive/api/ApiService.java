package com.example.xiaozhu.xztianaotestfive.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The three lookups. Each path is relative, resolved against the base URL of the fragment that
 * builds the Retrofit instance.
 */
public interface ApiService {
    //成语词典
    @GET("query")
    Call<ResponseBody> getChengYuCiDian(@Query("key") String key, @Query("word") String word);

    //新华字典
    @GET("query")
    Call<ResponseBody> getXinHuaZiDian(@Query("key") String key, @Query("word") String word);

    //歇后语
    @GET("Search")
    Call<ResponseBody> getSearch(@Query("key") String key, @Query("keyword") String keyword);
}
