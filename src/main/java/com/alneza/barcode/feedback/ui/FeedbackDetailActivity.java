/*
 * Shows one feedback record fetched by id. start puts the id in the Intent; onCreate closes the
 * screen for a missing id, otherwise styles the status bar, wires the toolbar, looks up views and
 * creates the FeedbackService, then requests the record. initViews must run before
 * loadFeedbackDetail, since it sets the service and progress bar. The callback hides the progress
 * bar and either passes the record to bindData or shows a toast. bindData fills or hides each
 * section, maps status codes to text and colours, and gives the image row an ImageAdapter2 that
 * loads each URL through Glide.
 */
package com.alneza.barcode.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alneza.barcode.R;
import com.alneza.barcode.feedback.model.Feedback;
import api.FeedbackService;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 反馈详情页面
 */
public class FeedbackDetailActivity extends AppCompatActivity {

    /**
     * Shared by start and onCreate, so both sides use the same extra name.
     */
    private static final String EXTRA_FEEDBACK_ID = "feedback_id";

    private ProgressBar progressBar;
    private TextView tvType;
    private TextView tvStatus;
    private TextView tvContent;
    private RecyclerView recyclerViewImages;
    private LinearLayout layoutContact;
    private TextView tvContactPhone;
    private TextView tvContactQq;
    private TextView tvContactWechat;
    private TextView tvContactOther;
    private TextView tvCreateTime;
    private TextView tvUpdateTime;
    private View cardReply;
    private TextView tvReplyContent;
    private TextView tvReplyTime;

    private FeedbackService feedbackService;
    private Long feedbackId;

    /**
     * 启动Activity
     */
    public static void start(Context context, Long feedbackId) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        // Stores the boxed Long; a null id is read back as the -1 default and closes the screen.
        intent.putExtra(EXTRA_FEEDBACK_ID, feedbackId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l);

        // 获取反馈ID
        feedbackId = getIntent().getLongExtra(EXTRA_FEEDBACK_ID, -1L);
        // -1 is the default getLongExtra returns when the extra is absent; the result is boxed
        // into the Long field and unboxed for this test. finish plus return skips all setup, so no
        // view or service is created.
        if (feedbackId == -1L) {
            Toast.makeText(this, "反馈ID无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters: initViews assigns the views and service that loadFeedbackDetail and
        // bindData use.
        applyStatusBarColor();
        setupToolbar();
        initViews();
        loadFeedbackDetail();
    }

    private void applyStatusBarColor() {
        Window window = getWindow();
        if (window == null) return;

        // 清除可能的透明标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.g));

        // 清除亮色状态栏标志，前景（文字/图标）为浅色
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private void setupToolbar() {
        ImageView btnBack = findViewById(R.id.e6);
        TextView toolbarTitle = findViewById(R.id.jc);

        toolbarTitle.setText(R.string.z);
        btnBack.setOnClickListener(v -> onBackPressed());
    }

    private void initViews() {
        // Created here, so any request made before initViews would hit a null service.
        feedbackService = new FeedbackService(this);

        progressBar = findViewById(R.id.w7);
        tvType = findViewById(R.id.lc);
        tvStatus = findViewById(R.id.Tb);
        tvContent = findViewById(R.id.ia);
        recyclerViewImages = findViewById(R.id.i8);
        layoutContact = findViewById(R.id.s6);
        tvContactPhone = findViewById(R.id.fa);
        tvContactQq = findViewById(R.id.ga);
        tvContactWechat = findViewById(R.id.ha);
        tvContactOther = findViewById(R.id.ea);
        tvCreateTime = findViewById(R.id.sa);
        tvUpdateTime = findViewById(R.id.pc);
        cardReply = findViewById(R.id.O3);
        tvReplyContent = findViewById(R.id.Cb);
        tvReplyTime = findViewById(R.id.Db);

        // 设置图片列表
        recyclerViewImages.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        );
    }

    private void loadFeedbackDetail() {
        // Shown before the request and hidden in both callback branches.
        progressBar.setVisibility(View.VISIBLE);

        feedbackService.getFeedbackDetail(feedbackId, new FeedbackService.Callback<Feedback>() {
            @Override
            public void onSuccess(Feedback feedback) {
                progressBar.setVisibility(View.GONE);
                // A success with a null record hides the spinner but leaves every view in its
                // layout state.
                if (feedback != null) {
                    bindData(feedback);
                }
            }

            @Override
            public void onFailure(String message) {
                progressBar.setVisibility(View.GONE);
                // Uses a generic text when the service supplies no message.
                Toast.makeText(FeedbackDetailActivity.this, message != null ? message : "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each section is set both ways, shown or GONE, except the two time labels, which are written
     * only when their Date is non-null.
     */
    private void bindData(Feedback feedback) {
        // 反馈类型
        tvType.setText(feedback.getFeedbackTypeDesc() != null ?
                feedback.getFeedbackTypeDesc() : "其他");

        // 状态
        int status = feedback.getStatus() != null ? feedback.getStatus() : 0;
        // Null status was turned into 0 above, so it reads 未处理 in grey; status 1 gives 处理中 in
        // orange on light orange.
        String statusText = getStatusText(status);
        int statusColor = getStatusColor(status);
        int statusBgColor = getStatusBgColor(status);

        tvStatus.setText(statusText);
        tvStatus.setTextColor(statusColor);
        tvStatus.setBackgroundColor(statusBgColor);

        // 内容
        tvContent.setText(feedback.getContent() != null ? feedback.getContent() : "");

        // 图片
        if (feedback.getImages() != null && !feedback.getImages().isEmpty()) {
            // A new adapter is built per bind, holding the record's own list.
            recyclerViewImages.setVisibility(View.VISIBLE);
            ImageAdapter2 imageAdapter = new ImageAdapter2(feedback.getImages());
            recyclerViewImages.setAdapter(imageAdapter);
        } else {
            recyclerViewImages.setVisibility(View.GONE);
        }

        // 联系方式
        boolean hasContact = false;
        // TextUtils.isEmpty treats null and the empty string alike; hasContact becomes true if any
        // of the four fields has text, and the contact block is hidden when none does.
        if (!TextUtils.isEmpty(feedback.getContactPhone())) {
            tvContactPhone.setVisibility(View.VISIBLE);
            tvContactPhone.setText("电话: " + feedback.getContactPhone());
            hasContact = true;
        } else {
            tvContactPhone.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feedback.getContactQq())) {
            tvContactQq.setVisibility(View.VISIBLE);
            tvContactQq.setText("QQ: " + feedback.getContactQq());
            hasContact = true;
        } else {
            tvContactQq.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feedback.getContactWechat())) {
            tvContactWechat.setVisibility(View.VISIBLE);
            tvContactWechat.setText("微信: " + feedback.getContactWechat());
            hasContact = true;
        } else {
            tvContactWechat.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feedback.getContactOther())) {
            tvContactOther.setVisibility(View.VISIBLE);
            tvContactOther.setText("其他: " + feedback.getContactOther());
            hasContact = true;
        } else {
            tvContactOther.setVisibility(View.GONE);
        }

        layoutContact.setVisibility(hasContact ? View.VISIBLE : View.GONE);

        // 时间信息
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // The format is created per call and uses the device's default time zone and locale.
        if (feedback.getCreateTime() != null) {
            tvCreateTime.setText("创建时间: " + sdf.format(feedback.getCreateTime()));
        }

        if (feedback.getUpdateTime() != null) {
            tvUpdateTime.setText("更新时间: " + sdf.format(feedback.getUpdateTime()));
        }

        // 回复信息
        if (!TextUtils.isEmpty(feedback.getReply())) {
            cardReply.setVisibility(View.VISIBLE);
            tvReplyContent.setText(feedback.getReply());

            // The reply time reuses updateTime; Feedback has no separate reply timestamp.
            if (feedback.getUpdateTime() != null) {
                tvReplyTime.setText(sdf.format(feedback.getUpdateTime()));
            }
        } else {
            cardReply.setVisibility(View.GONE);
        }
    }

    /**
     * Codes 0 to 2 follow the status field's comment; anything else, including negative values,
     * reads 未知.
     */
    private String getStatusText(int status) {
        switch (status) {
            case 0:
                return "未处理";
            case 1:
                return "处理中";
            case 2:
                return "已解决";
            default:
                return "未知";
        }
    }

    /**
     * Any status other than 1 or 2 falls through to grey, so an unknown status shows 未知 in the
     * same colours as 未处理.
     */
    private int getStatusColor(int status) {
        switch (status) {
            case 1:
                return 0xFFFF6B35; // 处理中 橙色
            case 2:
                return 0xFF4CAF50; // 已解决 绿色
            case 0:
            default:
                return 0xFF757575; // 未处理 灰色
        }
    }

    /**
     * Same mapping as getStatusColor, with lighter tints for the background.
     */
    private int getStatusBgColor(int status) {
        switch (status) {
            case 1:
                return 0xFFFFF3E0; // 处理中 浅橙色
            case 2:
                return 0xFFE8F5E9; // 已解决 浅绿色
            case 0:
            default:
                return 0xFFE0E0E0; // 未处理 浅灰色
        }
    }

    /**
     * 图片列表适配器
     */
    private static class ImageAdapter2 extends RecyclerView.Adapter<ImageAdapter2.ImageViewHolder> {

        /**
         * Keeps the caller's list reference; bindData passes a fresh list per load, and this
         * adapter never changes it.
         */
        private final List<String> images;

        ImageAdapter2(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself; the parent
            // only supplies layout params.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.Z0, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // Each URL is loaded with one drawable during loading and another on failure; since
            // holders are recycled, a new into on the same ImageView replaces its earlier request.
            String imageUrl = images.get(position);

            // 使用Glide加载图片
            Glide.with(holder.itemView.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.B)
                    .error(R.drawable.A)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            // Sized from the list given at construction; bindData only builds this adapter for a
            // non-empty list.
            return images.size();
        }

        static class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                // Looked up once per holder, so binding does not search the view tree.
                imageView = itemView.findViewById(R.id.V5);
            }
        }
    }
}
