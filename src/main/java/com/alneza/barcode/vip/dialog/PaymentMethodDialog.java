/*
 * Shows a bottom sheet for paying for one VipPlanVO: the plan name and price at the top, plus a
 * card for each payment type that the app configuration enables. Construction runs initView, which
 * binds views, reads the WX and ALI enabled flags from AppConfigManager, hides disabled cards,
 * fills in the plan details, attaches click handlers and preselects the first enabled type.
 * Tapping a card changes selectedMethod and its highlight. Confirm sends selectedMethod to the
 * PaymentListener and closes the sheet, and cancel calls onCancel and closes it.
 */
package com.alneza.barcode.vip.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.vip.model.VipPlanVO;

import app.config.AppConfigManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

import payment.PaymentManager;

/**
 * 支付方式选择对话框
 */
public class PaymentMethodDialog extends BottomSheetDialog {
    private PaymentListener listener;
    /**
     * Stays null when neither type is enabled, and the confirm handler then does nothing.
     */
    private PaymentManager.PaymentType selectedMethod;
    /**
     * Both flags start false, so a missing config or payment section hides both cards.
     */
    private boolean wxEnabled = false;
    private boolean aliEnabled = false;

    // UI：顶部信息
    private TextView planNameText;
    private TextView priceText;

    // UI：支付卡片
    private MaterialCardView wxCard;
    private MaterialCardView aliCard;
    private ImageView wxCheck;
    private ImageView aliCheck;

    // UI：按钮
    private MaterialButton confirmButton;
    private View cancelView;

    private VipPlanVO plan;

    public interface PaymentListener {
        void onPaymentSelected(PaymentManager.PaymentType paymentType);
        void onCancel();
    }

    public PaymentMethodDialog(@NonNull Context context, @NonNull VipPlanVO plan) {
        super(context);
        this.plan = plan;
        // initView runs inside the constructor, before setPaymentListener can be called; the click
        // handlers read listener only when clicked, so a listener set later is still used.
        initView();
    }

    /**
     * The order matters: the enabled flags must be loaded before updateMethodVisibility and
     * bindListeners read them, and the default selection comes last so highlightMethod finds the
     * bound cards.
     */
    private void initView() {
        // 载入布局
        setContentView(R.layout.h0);
        bindViews();
        // 加载支付配置
        loadPaymentConfig();
        updateMethodVisibility();
        fillPlanInfo();
        bindListeners();

        // 默认选中第一个启用的支付方式
        if (wxEnabled) {
            selectedMethod = PaymentManager.PaymentType.WX;
            highlightMethod(PaymentManager.PaymentType.WX);
        } else if (aliEnabled) {
            selectedMethod = PaymentManager.PaymentType.ALI;
            highlightMethod(PaymentManager.PaymentType.ALI);
        }
    }

    private void bindViews() {
        planNameText = findViewById(R.id.ob);
        priceText = findViewById(R.id.qb);

        wxCard = findViewById(R.id.V3);
        aliCard = findViewById(R.id.m3);

        confirmButton = findViewById(R.id.Y);
        cancelView = findViewById(R.id.R);

        if (wxCard != null) {
            wxCheck = wxCard.findViewById(R.id.g6);
        }
        if (aliCard != null) {
            aliCheck = aliCard.findViewById(R.id.G5);
        }
    }

    private void loadPaymentConfig() {
        // 读取支付配置
        AppConfigManager configManager = AppConfigManager.getInstance(getContext());
        // Loads the configuration again each time a dialog is built, then reads the payment
        // section from it.
        configManager.loadConfig();
        
        AppInfo appInfo = configManager.getAppInfo();
        if (appInfo != null && appInfo.getPayment() != null) {
            if (appInfo.getPayment().getWx() != null) {
                wxEnabled = appInfo.getPayment().getWx().isEnabled();
            }
            if (appInfo.getPayment().getAli() != null) {
                aliEnabled = appInfo.getPayment().getAli().isEnabled();
            }
        }
        
        Log.d("PaymentMethodDialog", "支付方式启用状态 - 微信: " + wxEnabled + ", 支付宝: " + aliEnabled);
    }

    private void updateMethodVisibility() {
        // 根据 wxEnabled / aliEnabled 显示/隐藏对应卡片
        if (wxCard != null) wxCard.setVisibility(wxEnabled ? View.VISIBLE : View.GONE);
        if (aliCard != null) aliCard.setVisibility(aliEnabled ? View.VISIBLE : View.GONE);
        
        // 如果两种支付方式都未启用，禁用确认按钮
        if (!wxEnabled && !aliEnabled) {
            // With no payment type available, the button is disabled and its label replaced, so
            // the sheet can only be cancelled.
            if (confirmButton != null) {
                confirmButton.setEnabled(false);
                confirmButton.setText("暂无可用的支付方式");
            }
        }
    }

    /**
     * The name falls back from planName to alias and then to a fixed label when each is null or
     * empty.
     */
    private void fillPlanInfo() {
        if (plan == null) return;
        if (planNameText != null) {
            String name = plan.getPlanName();
            if (TextUtils.isEmpty(name)) name = plan.getAlias();
            if (TextUtils.isEmpty(name)) name = "会员套餐";
            planNameText.setText(name);
        }
        if (priceText != null) {
            BigDecimal price = plan.getDiscountPrice();
            // A discount price that is null, zero or negative falls back to the full price; for
            // example, discount 0 and price 30 shows 30. A null full price shows 0.
            if (price == null || price.compareTo(BigDecimal.ZERO) <= 0) {
                price = plan.getPrice();
            }
            if (price == null) price = BigDecimal.ZERO;
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            // The currency is fixed to CNY, while the number layout still follows the default
            // locale.
            nf.setCurrency(Currency.getInstance("CNY"));
            priceText.setText(nf.format(price));
        }
    }

    private void bindListeners() {
        if (cancelView != null) {
            cancelView.setOnClickListener(v -> {
                if (listener != null) listener.onCancel();
                dismiss();
            });
        }
        // Disabled cards get no click handler, so they cannot become selected even though they are
        // only hidden.
        if (wxCard != null && wxEnabled) {
            wxCard.setOnClickListener(v -> {
                selectedMethod = PaymentManager.PaymentType.WX;
                highlightMethod(PaymentManager.PaymentType.WX);
            });
        }
        if (aliCard != null && aliEnabled) {
            aliCard.setOnClickListener(v -> {
                selectedMethod = PaymentManager.PaymentType.ALI;
                highlightMethod(PaymentManager.PaymentType.ALI);
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> {
                // The button is disabled before the listener runs so that a second tap during
                // dismissal cannot start payment twice.
                if (selectedMethod != null) {
                    // 防止重复点击
                    confirmButton.setEnabled(false);
                    
                    if (listener != null) {
                        listener.onPaymentSelected(selectedMethod);
                    }
                    
                    // 关闭对话框
                    dismiss();
                }
            });
        }
    }

    /**
     * Every card is first reset to the unselected background with its check mark hidden, then only
     * the card of the requested type is highlighted, and only if that type is enabled.
     */
    private void highlightMethod(PaymentManager.PaymentType type) {
        // 重置
        if (wxCard != null) {
            wxCard.setBackgroundResource(R.drawable.d);
            if (wxCheck != null) wxCheck.setVisibility(View.GONE);
        }
        if (aliCard != null) {
            aliCard.setBackgroundResource(R.drawable.d);
            if (aliCheck != null) aliCheck.setVisibility(View.GONE);
        }
        // 高亮
        if (type == PaymentManager.PaymentType.WX && wxCard != null && wxEnabled) {
            wxCard.setBackgroundResource(R.drawable.c);
            if (wxCheck != null) wxCheck.setVisibility(View.VISIBLE);
        } else if (type == PaymentManager.PaymentType.ALI && aliCard != null && aliEnabled) {
            aliCard.setBackgroundResource(R.drawable.c);
            if (aliCheck != null) aliCheck.setVisibility(View.VISIBLE);
        }
    }

    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
