/*
 * Retrofit service for two login calls, token refresh and logout. Each method returns a Call
 * wrapped in AppResult, to be run through ApiExecutor.enqueueWithRetry; because all are POST, its
 * GET-only retry and NetworkRetryManager paths never apply.
 */
package com.alneza.barcode.auth.api;

import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.auth.model.QqLoginRequest;
import com.alneza.barcode.auth.model.RefreshTokenRequest;
import com.alneza.barcode.auth.model.TokenPair;
import com.alneza.barcode.auth.model.WxLoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {
    @POST("/api/app/user/loginWx")
    Call<AppResult<LoginResultVO>> loginWx(@Body WxLoginRequest req);

    @POST("/api/app/user/loginQq")
    Call<AppResult<LoginResultVO>> loginQq(@Body QqLoginRequest req);

    @POST("/api/app/user/refreshToken")
    Call<AppResult<TokenPair>> refreshToken(@Body RefreshTokenRequest req);

    /**
     * Sends no body; on success the AppResult data is null.
     */
    @POST("/api/app/user/logout")
    Call<AppResult<Void>> logout();
}
