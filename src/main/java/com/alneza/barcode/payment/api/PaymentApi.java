package com.alneza.barcode.payment.api;

import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.payment.model.OrderNoRequest;
import com.alneza.barcode.payment.model.PaymentResult;
import com.alneza.barcode.payment.model.UnifiedOrderRequest;
import com.alneza.barcode.payment.model.UnifiedOrderResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 支付相关 API
 */
public interface PaymentApi {

    /**
     * 微信下单
     * POST /api/app/payment/wx/unifiedOrder
     */
    @POST("/api/app/payment/wx/unifiedOrder")
    Call<AppResult<UnifiedOrderResponse>> wxUnifiedOrder(@Body UnifiedOrderRequest request);

    /**
     * 支付宝下单
     * POST /api/app/payment/ali/unifiedOrder
     */
    @POST("/api/app/payment/ali/unifiedOrder")
    Call<AppResult<UnifiedOrderResponse>> aliUnifiedOrder(@Body UnifiedOrderRequest request);

    /**
     * 查询微信订单
     * GET /api/app/payment/wx/query
     */
    @GET("/api/app/payment/wx/query")
    Call<AppResult<PaymentResult>> queryWxOrder(@Query("orderNo") String orderNo);

    /**
     * 查询微信订单状态
     * POST /api/app/payment/wx/query
     */
    @POST("/api/app/payment/wx/query")
    Call<AppResult<Boolean>> queryWxOrderStatus(@Body OrderNoRequest request);

    /**
     * 查询支付宝订单
     * GET /api/app/payment/ali/query
     */
    @GET("/api/app/payment/ali/query")
    Call<AppResult<PaymentResult>> queryAliOrder(@Query("orderNo") String orderNo);

    /**
     * 查询支付宝订单状态
     * POST /api/app/payment/ali/query
     */
    @POST("/api/app/payment/ali/query")
    Call<AppResult<Boolean>> queryAliOrderStatus(@Body OrderNoRequest request);
}
