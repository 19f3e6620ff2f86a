/*
 * Declares the Retrofit endpoints that ExamApi, ForumApi and UserApi call. Every method takes the
 * full request URL as its first @Url argument, so callers pass absolute URLs instead of paths
 * relative to a base URL. Each method returns an RxJava Observable that ApiBase.execute subscribes
 * to. Most replies are parsed into CommonResult wrapping a typed payload, while getUserInfo and
 * getToken map straight to entity classes.
 */
package com.symezo.subjectone.api;

import com.symezo.subjectone.dto.BannerResult;
import com.symezo.subjectone.dto.CommentResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.dto.PayPreResult;
import com.symezo.subjectone.dto.RankingResult;
import com.symezo.subjectone.dto.UserInfoResult;
import com.symezo.subjectone.entity.TokenEntity;
import com.symezo.subjectone.entity.UserInfoEntity;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * JSON-body methods take a prebuilt RequestBody. The callers create it from a JSONObject
     * string with a UTF-8 application/json media type.
     */
    @POST
    Observable<CommonResult<Object>> updateUser(@Url String url, @Body RequestBody requestBody);

    @FormUrlEncoded
    @POST
    Observable<CommonResult<Object>> deleteUser(@Url String url, @FieldMap LinkedHashMap<String, String> requestMap);

    @POST
    Observable<CommonResult<PayPreResult>> prePay(@Url String url, @Body RequestBody requestBody);

    /**
     * Has no request body, and its reply is parsed directly into UserInfoEntity rather than into a
     * CommonResult wrapper.
     */
    @GET
    Observable<UserInfoEntity> getUserInfo(@Url String url);

    @POST
    Observable<CommonResult<Object>> updateUserHead(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<CommonResult<Object>> updateUserName(@Url String url, @Body RequestBody requestBody);

    @FormUrlEncoded
    @POST
    Observable<CommonResult<UserInfoResult>> queryUser(@Url String url, @FieldMap LinkedHashMap<String, String> requestMap);

    /**
     * The banner reply carries a list payload inside CommonResult, and the request sends nothing
     * beyond the URL.
     */
    @GET
    Observable<CommonResult<List<BannerResult>>> getBanners(@Url String url);

    @POST
    Observable<CommonResult<ForumResult>> listForums(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<CommonResult<Object>> addForum(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<CommonResult<Object>> updateForumAdmin(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<CommonResult<Object>> addExamResult(@Url String url, @Body RequestBody body);

    /**
     * Ranking and listExamWrongs replies both wrap a list, of RankingResult and of String
     * respectively.
     */
    @POST
    Observable<CommonResult<List<RankingResult>>> listExamResult(@Url String url, @Body RequestBody body);

    @POST
    Observable<CommonResult<List<String>>> listExamWrongs(@Url String url, @Body RequestBody body);

    /**
     * Like getUserInfo, the token reply is parsed directly into TokenEntity.
     */
    @GET
    Observable<TokenEntity> getToken(@Url String url);

    /**
     * This is the only form map with Integer values. Retrofit converts each value to a string when
     * it builds the form body.
     */
    @FormUrlEncoded
    @POST
    Observable<CommonResult<List<CommentResult>>> listComments(@Url String url, @FieldMap LinkedHashMap<String, Integer> requestMap);

    @POST
    Observable<CommonResult<Object>> addComment(@Url String url, @Body RequestBody requestBody);

    @POST
    Observable<CommonResult<Object>> changeZan(@Url String url, @Body RequestBody requestBody);
}
