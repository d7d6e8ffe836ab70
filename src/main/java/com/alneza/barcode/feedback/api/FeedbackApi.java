package com.alneza.barcode.feedback.api;

import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.feedback.model.Feedback;
import com.alneza.barcode.feedback.model.FeedbackCreateRequest;
import com.alneza.barcode.feedback.model.TableDataInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 反馈API接口
 */
public interface FeedbackApi {

    /**
     * 提交反馈
     */
    @POST("/api/app/feedback")
    Call<AppResult<Long>> createFeedback(
            @Header("appKey") String appKey,
            @Body FeedbackCreateRequest request
    );

    /**
     * 查询反馈列表
     */
    @GET("/api/app/feedback/page")
    Call<AppResult<TableDataInfo>> getFeedbackList(
            @Header("appKey") String appKey,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            @Query("feedbackType") Integer feedbackType,
            @Query("status") Integer status
    );

    /**
     * 根据ID获取反馈详情
     */
    @GET("/api/app/feedback/{id}")
    Call<AppResult<Feedback>> getFeedbackDetail(
            @Header("appKey") String appKey,
            @Path("id") Long id
    );
}
