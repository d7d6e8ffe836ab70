/*
 * Shows the membership center: it loads the plan list and the member status through
 * MemberStatusManager, lists plans in a RecyclerView and starts payment for a chosen plan.
 * onCreate creates the managers and views before calling loadVipPlans and initClickListeners,
 * because the plan callback and the click handlers use planAdapter, rvVipPlans and the buttons. A
 * pay tap opens PaymentMethodDialog, and handlePayment builds a UnifiedOrderRequest and calls
 * PaymentManager.pay. A successful WX result closes the page after a short delay, while an ALI
 * result with an order number is polled through PaymentStatusChecker before a success dialog is
 * shown. Member status is reloaded on onResume and after the result dialogs are closed.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ad.helper.AdHelper;

import app.config.AppConfigManager;

import member.MemberStatusManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.payment.model.PaymentResult;
import com.alneza.barcode.payment.model.UnifiedOrderRequest;
import com.alneza.barcode.vip.adapter.VipPlanAdapter;
import com.alneza.barcode.vip.dialog.PaymentMethodDialog;
import com.alneza.barcode.vip.model.MemberStatusVO;
import com.alneza.barcode.vip.model.VipPlanVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import payment.PaymentManager;

import payment2.PaymentStatusChecker;

/**
 * 会员中心页面
 */
public class MemberCenterActivity extends AppCompatActivity {

    /**
     * Serves both the plan list and the member status requests; results come back through
     * callbacks, and this class posts them to the UI thread before it touches any view.
     */
    private MemberStatusManager vipService;
    private RecyclerView rvVipPlans;
    private VipPlanAdapter planAdapter;
    private TextView tvTitle, tvSubtitle;
    private MaterialButton btnStartTrial;
    
    // 会员状态相关视图
    private View llMemberStatus, llNonMember, llMember;
    private TextView tvMemberStatus, tvRemainingDays;
    private MaterialButton btnBecomeMember;

    // 支付相关
    private PaymentManager paymentManager;
    private android.view.View paymentLoadingOverlay;
    private android.widget.TextView tvPaymentLoadingText;
    /**
     * Set in handlePayment before pay is called, and read in the success callback to choose the WX
     * or ALI branch; a second payment started before the first returns would overwrite it.
     */
    private PaymentManager.PaymentType currentPaymentType;

    /**
     * Package-private so that PlanLoadCallback can replace it with the loaded list. The adapter
     * was built around the initial empty list, so after the field is replaced, updatePlanCards
     * passes the new list to the adapter with setPlans.
     */
    List<VipPlanVO> planList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r);

        // 设置Material Toolbar
        MaterialToolbar toolbar = findViewById(R.id.t9);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 设置返回按钮点击事件
        toolbar.setNavigationOnClickListener(v -> finish());

        // 设置标题
        toolbar.setTitle("");

        // Both managers must exist before loadVipPlans and loadMemberStatus run below, and
        // paymentManager is used later by handlePayment.
        vipService = new MemberStatusManager(this);
        paymentManager = new PaymentManager(this);

        // 初始化视图
        initViews();
        
        // 加载会员套餐
        loadVipPlans();
        
        // 初始化点击事件
        initClickListeners();
        
        // 加载会员状态数据
        loadMemberStatus();
    }

    /**
     * Must run before loadVipPlans and initClickListeners, which read planAdapter, rvVipPlans and
     * the buttons found here.
     */
    private void initViews() {
        // RecyclerView初始化
        rvVipPlans = findViewById(R.id.w8);
        rvVipPlans.setLayoutManager(new LinearLayoutManager(this));

        // 创建适配器
        planAdapter = new VipPlanAdapter(planList);
        // The listener passes the tapped plan to onPlanClick; the pay button reads the selection
        // back from the adapter with getSelectedPlan.
        planAdapter.setPlanSelectListener((plan, position) -> {
            onPlanClick(plan);
        });
        rvVipPlans.setAdapter(planAdapter);

        // 初始化UI组件
        tvTitle = findViewById(R.id.fc);
        tvSubtitle = findViewById(R.id.Xb);
        btnStartTrial = findViewById(R.id.M2);
        
        // 初始化会员状态相关组件
        llMemberStatus = findViewById(R.id.P6);
        llNonMember = findViewById(R.id.Q6);
        llMember = findViewById(R.id.O6);
        tvMemberStatus = findViewById(R.id.db);
        tvRemainingDays = findViewById(R.id.Ab);
        btnBecomeMember = findViewById(R.id.z);
    }

    private void loadVipPlans() {

        // PlanLoadCallback writes the loaded list into planList, sorts it and then calls
        // updatePlanCards, all on the UI thread.
        vipService.getVipPlans(new PlanLoadCallback(this));
    }

    final void initPlanCardsWithDefault() {
    }

    /**
     * Called by PlanLoadCallback after it has sorted planList. A null or empty list returns early
     * and leaves the adapter unchanged. Otherwise the first plan, which has the lowest sort value
     * after PlanSortComparator, is preselected, so the pay button already has a plan without a
     * tap.
     */
    final void updatePlanCards() {
       
        // 数据已更新，刷新适配器
         if (planList == null || planList.isEmpty()) {
           return;
        }
        planAdapter.setPlans(planList);
        

        // 如果有套餐，默认选中第一个
        if (planList.size() > 0) {
            VipPlanVO firstPlan = planList.get(0);
            planAdapter.selectPlan(firstPlan, 0);
        }
    }

    private void onPlanClick(VipPlanVO plan) {
    }

    private void initClickListeners() {
        // 隐私政策点击事件
        findViewById(R.id.wb).setOnClickListener(v -> {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
        });
        
        // 服务条款点击事件
        findViewById(R.id.bc).setOnClickListener(v -> {
            Intent intent = new Intent(this, TermsOfServiceActivity.class);
            startActivity(intent);
        });

        // Pays for the plan that the adapter holds as selected. After updatePlanCards that is the
        // first plan unless the user picked another one. If getSelectedPlan returns null, for
        // example before the plans have loaded, a prompt toast is shown and no dialog opens.
        btnStartTrial.setOnClickListener(v -> {
            VipPlanVO selectedPlan = planAdapter.getSelectedPlan();
            if (selectedPlan != null) {
                showPaymentMethodDialog(selectedPlan);
            } else {
                Toast.makeText(this, "请先选择一个套餐", Toast.LENGTH_SHORT).show();
            }
        });
        
        // 成为会员按钮点击事件
        if (btnBecomeMember != null) {
            // When plans are loaded, this ignores any current selection: it reselects index 0,
            // scrolls the list there and opens the payment dialog for that first plan.
            btnBecomeMember.setOnClickListener(v -> {
                if (planList != null && !planList.isEmpty()) {
                    // 默认选择第一个套餐
                    VipPlanVO firstPlan = planList.get(0);
                    planAdapter.selectPlan(firstPlan, 0);
                    // 滚动到套餐位置
                    rvVipPlans.smoothScrollToPosition(0);
                    // 弹出支付方式选择对话框
                    showPaymentMethodDialog(planList.get(0));
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 加载会员状态数据
     */
    private void loadMemberStatus() {
        // Called from onCreate, from onResume and from the dialog buttons, so it can run several
        // times in one visit. A failure only logs the error and leaves the current views as they
        // are.
        vipService.getMemberStatus(new MemberStatusManager.MemberStatusCallback() {
            @Override
            public void onSuccess(MemberStatusVO status) {
                runOnUiThread(() -> {
                    updateMemberStatusUI(status);
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    Log.e("MemberCenter", "获取会员状态失败: " + error);
                });
            }
        });
    }

    /**
     * 更新会员状态UI
     */
    private void updateMemberStatusUI(MemberStatusVO status) {
        // A null status leaves every view unchanged. isVip stays false when getIsVip is null, so
        // an unknown status takes the non-member branch.
        if (status == null) {
            return;
        }

        boolean isVip = false;
        if (status.getIsVip() != null) {
            isVip = status.getIsVip();
        }

        if (isVip) {
            // 会员状态：隐藏会员状态卡片
            if (llMemberStatus != null) {
                llMemberStatus.setVisibility(View.GONE);
            }
            
            // 设置标题为会员套餐名称
            if (tvTitle != null) {
                String planName = status.getPlanName();
                if (planName != null) {
                    tvTitle.setText(status.getPlanName() + "");
                } else {
                    tvTitle.setText("");
                }
            }
            
            // 设置副标题为到期时间
            if (tvSubtitle != null) {
                // Subtitle priority: the permanent flag first, then a formatted end time, then
                // remaining days, where -1, positive counts and values of zero or less each take
                // their own branch. For example, an end time together with remainingDays 30 shows
                // only the date.
                if (status.getIsPermanent() != null && status.getIsPermanent()) {
                    tvSubtitle.setText("");
                } else {
                    if (status.getEndTime() != null) {
                        // A new formatter is made on each call; it renders the end time as
                        // year-month-day in the device's default locale.
                        java.text.DateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                        tvSubtitle.setText("" + formatter.format(status.getEndTime()));
                    } else if (status.getRemainingDays() != null) {
                        Long remainingDays = status.getRemainingDays();
                        // Comparing the Long with -1 and 0 unboxes it; the null check above keeps
                        // that from throwing.
                        if (remainingDays == -1) {
                            tvSubtitle.setText("");
                        } else if (remainingDays > 0) {
                            tvSubtitle.setText("" + remainingDays + "");
                        } else {
                            tvSubtitle.setText("");
                        }
                    } else {
                        tvSubtitle.setText("");
                    }
                }
            }
            
            // 设置按钮文字
            if (btnStartTrial != null) {
                btnStartTrial.setText("");
            }
        } else {
            // 非会员状态：同样隐藏会员状态卡片
            if (llMemberStatus != null) {
                llMemberStatus.setVisibility(View.GONE);
            }
            
            // 设置标题
            if (tvTitle != null) {
                tvTitle.setText("");
            }
            
            // 设置副标题为"解锁所有功能"
            if (tvSubtitle != null) {
                tvSubtitle.setText("解锁所有功能");
            }
            
            // 设置按钮文字
            if (btnStartTrial != null) {
                btnStartTrial.setText("");
            }
        }
    }

    /**
     * 支付完成后查询会员状态并显示成功弹窗
     */
    private void queryMemberStatusAndShowSuccessAli() {
        // A fresh local manager shadows the field. Whether the status request succeeds or fails,
        // the success dialog is shown: with the plan name when one came back, or with null
        // otherwise. A payment that polling has already confirmed is therefore not turned into an
        // error here.
        MemberStatusManager vipService = new MemberStatusManager(this);
        vipService.getMemberStatus(new MemberStatusManager.MemberStatusCallback() {
            @Override
            public void onSuccess(MemberStatusVO status) {
                runOnUiThread(() -> {
                    String planName = null;
                    if (status != null && status.getPlanName() != null) {
                        planName = status.getPlanName();
                    }
                    showSuccessDialogAli(planName);
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    showSuccessDialogAli(null);
                });
            }
        });
    }

    /**
     * 轮询支付宝订单状态并显示成功弹窗
     */
    private void showAliPayLoadingAndCheckStatus(String orderNo) {
        // Returns before polling starts if the activity is finishing or destroyed, because showing
        // a dialog on a closing window can fail.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // 创建带主题的上下文包装器
        android.content.Context threadSafeContext = new android.view.ContextThemeWrapper(
                this,
                R.style.a);

        // 显示加载对话框
        View dialogView = android.view.LayoutInflater
                .from(threadSafeContext).inflate(R.layout.g0, null);

        // The dialogs are built on a ContextThemeWrapper around this activity. Despite the
        // variable name, this is only a themed context, and the dialogs must still be shown and
        // dismissed on the UI thread.
        android.widget.TextView loadingText = dialogView.findViewById(R.id.fb);
        loadingText.setText("");

        android.app.Dialog loadingDialog = new android.app.Dialog(threadSafeContext);
        loadingDialog.setContentView(dialogView);
        // Not cancelable, so the polling callbacks below are what close it. Each of them dismisses
        // it on the UI thread before showing the next dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();

        // Polling ends in one of three outcomes: success leads to a member status query and the
        // success dialog, an error shows the message dialog, and exhausted retries show the
        // pending-result dialog.
        PaymentStatusChecker.startPolling(this, orderNo, "ali", new PaymentStatusChecker.StatusCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    queryMemberStatusAndShowSuccessAli();
                });
            }

            @Override
            public void onError(String errorMsg) {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showErrorMessage(errorMsg);
                });
            }

            @Override
            public void onRetriesExhausted() {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showTimeoutMessage();
                });
            }
        });
    }

    /**
     * 显示支付宝支付成功弹窗（自定义布局）
     */
    private void showSuccessDialogAli(String planName) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // 创建带主题的上下文包装器
        android.content.Context threadSafeContext = new android.view.ContextThemeWrapper(
                this,
                R.style.a);

        // 使用自定义布局
        LayoutInflater inflater = LayoutInflater.from(threadSafeContext);
        View dialogView = inflater.inflate(R.layout.i0, null);

        TextView tvDialogTitle = dialogView.findViewById(R.id.eb);
        MaterialButton btnConfirm = dialogView.findViewById(R.id.X);

        // A nonempty plan name goes into the title. A null or empty name falls back to the generic
        // congratulation text.
        String successText = planName != null && !planName.isEmpty()
                ? "" + planName + ""
                : "恭喜您成为会员！";
        tvDialogTitle.setText(successText);

        android.app.Dialog successDialog = new android.app.Dialog(threadSafeContext);
        successDialog.setContentView(dialogView);
        // Not cancelable, so the confirm button is the way it closes. Its dismiss call also fires
        // the dismiss listener below.
        successDialog.setCancelable(false);
        successDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 确定按钮点击事件
        btnConfirm.setOnClickListener(v -> {
            // Because dismissing also triggers the listener, loadMemberStatus is requested twice
            // on confirm. The isFinishing checks keep finish from being called a second time.
            successDialog.dismiss();

            // 点击确认后再刷新
            loadMemberStatus();

            setResult(RESULT_OK);
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });

        // 监听对话框消失
        successDialog.setOnDismissListener(dialog -> {
            loadMemberStatus();
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });

        successDialog.show();
    }

    /**
     * 显示超时提示
     */
    private void showTimeoutMessage() {
        // Shown when polling gives up without a result. The button only reloads member status and
        // leaves the page open, so a late confirmation shows up through that reload or the next
        // onResume.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("支付结果确认中，请稍后查看订单状态")
                .setPositiveButton("", (dialog, which) -> {
                    loadMemberStatus();
                })
                .show();
    }

    /**
     * 显示错误消息
     */
    private void showErrorMessage(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The message is the text from PaymentStatusChecker's onError. As with the timeout, the
        // button only reloads member status and the page stays open.
        new android.app.AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("", (dialog, which) -> {
                    loadMemberStatus();
                })
                .show();
    }

    /**
     * 显示支付方式选择对话框
     */
    private void showPaymentMethodDialog(VipPlanVO plan) {
        // The dialog hands back the chosen PaymentType for this same plan. onCancel does nothing,
        // so the page stays as it was.
        PaymentMethodDialog paymentDialog = new PaymentMethodDialog(this, plan);
        paymentDialog.setPaymentListener(new PaymentMethodDialog.PaymentListener() {
            @Override
            public void onPaymentSelected(PaymentManager.PaymentType paymentType) {
                handlePayment(plan, paymentType);
            }

            @Override
            public void onCancel() {
                // 用户取消支付，不需要额外处理
            }
        });
        paymentDialog.show();
    }

    /**
     * 显示支付loading界面（原生Toast提示）
     */
    private void showPaymentLoading() {
        Toast.makeText(this, "正在发起支付...", Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏支付loading界面（兼容空实现）
     */
    private void hidePaymentLoading() {
        // Toast不需要主动隐藏
    }

    /**
     * 处理支付逻辑
     */
    private void handlePayment(VipPlanVO plan, PaymentManager.PaymentType paymentType) {
        // A null plan or payment type stops here with a toast, before any request is built or
        // currentPaymentType is changed.
        if (plan == null || paymentType == null) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }

        // 保存当前支付类型
        currentPaymentType = paymentType;

        // 显示loading（Toast提示）
        showPaymentLoading();

        // 构建支付请求
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setPlanId(plan.getId());

        // 价格获取：优先使用折扣价，如果折扣价无效则使用原价
        BigDecimal finalPrice = plan.getDiscountPrice();
        // Worked cases: discountPrice 0 with price 30 sends 30, and discountPrice 19.9 sends 19.9.
        // If both are null or at most zero, the request is abandoned with the invalid price toast.
        // compareTo is used so that values such as 0.00 and 0 both count as zero.
        if (finalPrice == null || finalPrice.compareTo(BigDecimal.ZERO) <= 0) {
            finalPrice = plan.getPrice();
        }

        if (finalPrice != null && finalPrice.compareTo(BigDecimal.ZERO) > 0) {
            request.setAmount(finalPrice);
        } else {
            hidePaymentLoading();
            Toast.makeText(this, "套餐价格无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // 根据支付类型设置支付方式
        if (paymentType == PaymentManager.PaymentType.WX) {
            request.setPayType(""); // 微信支付
        } else {
            request.setPayType(""); // 其他支付方式
        }

        // 从AppConfigManager获取appKey
        AppConfigManager configManager = AppConfigManager.getInstance(this);
        // The config is loaded again on each payment, just before getAppInfo. When the app info or
        // its key is null, appKey is simply left unset on the request.
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        if (appInfo != null && appInfo.getAppKey() != null) {
            request.setAppKey(appInfo.getAppKey());
        }

        // 使用统一支付方法
        paymentManager.pay(paymentType, request, new PaymentManager.PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                // WX counts as paid only when result.isSuccess is true. ALI with an order number
                // is not treated as paid yet and goes to polling instead. Every other case,
                // including a null result, goes to handlePaymentResult, which does nothing unless
                // the result reports success.
                runOnUiThread(() -> {
                    // 隐藏loading
                    hidePaymentLoading();

                    // 根据支付类型处理返回结果
                    if (currentPaymentType == PaymentManager.PaymentType.WX && result != null && result.isSuccess()) {
                        // 微信支付：直接处理支付结果
                        handlePaymentResult(result, true);
                    } else if (currentPaymentType == PaymentManager.PaymentType.ALI && result != null && result.getOrderNo() != null) {
                        // 支付宝支付成功，传入订单号进行轮询查询
                        showAliPayLoadingAndCheckStatus(result.getOrderNo());
                    } else {
                        handlePaymentResult(result, true);
                    }
                });
            }
            
            @Override
            public void onCancel(String message) {
                runOnUiThread(() -> {
                    hidePaymentLoading();
                    Toast.makeText(MemberCenterActivity.this, "", Toast.LENGTH_SHORT).show();
                });
            }
            
            @Override
            public void onProcessing(String orderNo, String message) {
                runOnUiThread(() -> {
                    // 支付状态待确认，提示用户
                    Toast.makeText(MemberCenterActivity.this, "", Toast.LENGTH_SHORT).show();
                });
            }
            
            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> {
                    hidePaymentLoading();
                    Toast.makeText(MemberCenterActivity.this, "" + (message != null ? message : ""), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * 处理支付结果
     */
    private void handlePaymentResult(PaymentResult result, boolean success) {
        // Acts only when both the flag and result.isSuccess are true; every other case returns
        // silently. On success it releases the AdHelper instance when one is returned, sets
        // RESULT_OK and finishes 1000 ms later. That delay is posted on the view found with the
        // same id as btnStartTrial.
        if (success && result != null && result.isSuccess()) {
            // 支付成功
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            
            AdHelper adHelper = AdHelper.getInstance(this);
            if (adHelper != null) {
                adHelper.release();
            }
            setResult(RESULT_OK);
            
            // 延迟关闭页面
            findViewById(R.id.M2).postDelayed(() -> {
                finish();
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate on the first display, so status is requested twice at
        // startup, and again whenever the user comes back, for example from the policy pages
        // opened here.
        super.onResume();
        
        // 刷新会员状态数据
        loadMemberStatus();
    }
}
