/*
 * Declares the Retrofit endpoints of the points, exchange and ad-reward service. Each method
 * returns an unexecuted Call whose body is an AppResult wrapper around the typed payload. The read
 * endpoints are GETs that send appKey as a query parameter. The two write endpoints, exchange and
 * ad reward, are POSTs that send appKey as a header and a request object as the body.
 */
package com.alneza.barcode.point.api;

import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.point.model.AdConfig;
import com.alneza.barcode.point.model.AdRewardRequest;
import com.alneza.barcode.point.model.AdRewardResult;
import com.alneza.barcode.point.model.ExchangeItem;
import com.alneza.barcode.point.model.ExchangeRecord;
import com.alneza.barcode.point.model.ExchangeRequest;
import com.alneza.barcode.point.model.PointBalance;
import com.alneza.barcode.point.model.PointCenterData;
import com.alneza.barcode.point.model.PointLog;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 积分、VIP及广告激励体系 API
 */
public interface PointApi {

    /**
     * Paths begin with "/", so Retrofit resolves them from the root of the base URL's host and
     * ignores any path segment in the base URL.
     */
    @GET("/api/app/point/user/info")
    Call<AppResult<PointBalance>> getUserPoint(@Query("appKey") String appKey);

    @GET("/api/app/point/user/logs")
    Call<AppResult<List<PointLog>>> getPointLogs(@Query("appKey") String appKey);

    @GET("/api/app/point/exchange/list")
    Call<AppResult<List<ExchangeItem>>> getExchangeItems(@Query("appKey") String appKey);

    @GET("/api/app/point/ad/config/list")
    Call<AppResult<List<AdConfig>>> getAdConfigList(@Query("appKey") String appKey);

    /**
     * 聚合接口：一次请求拉取 balance + exchangeItems + adConfigs
     */
    @GET("/api/app/point/center/data")
    Call<AppResult<PointCenterData>> getPointCenterData(@Query("appKey") String appKey);

    /**
     * The payload is typed Object, so the caller receives whatever data comes back untyped.
     */
    @POST("/api/app/point/exchange")
    Call<AppResult<Object>> exchange(@Header("appKey") String appKey, @Body ExchangeRequest request);

    @POST("/api/app/point/ad/reward")
    Call<AppResult<AdRewardResult>> rewardByAd(@Header("appKey") String appKey, @Body AdRewardRequest request);

    @GET("/api/app/point/exchange/records")
    Call<AppResult<List<ExchangeRecord>>> getExchangeRecords(@Query("appKey") String appKey);
}
