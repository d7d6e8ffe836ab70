/*
 * Shows a points center: it loads the balance, exchange items and ad configs through
 * PointRepository, renders them, and lets the user watch a rewarded ad or exchange an item for
 * points. loadData passes results to bindBalance, bindExchangeItems and bindAdConfigs. These share
 * the fields balance, exchangeItems and adConfigs, and progress, limit text and each row's button
 * state are recomputed from them, so the order in which they are filled matters. A rewarded ad
 * goes through RewardAdHelper, then rewardByAd, and the returned balance and config are bound
 * again. An exchange goes through a confirm dialog, then exchange, then a full reload.
 */
package com.alneza.barcode.point;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.alneza.barcode.R;
import com.alneza.barcode.point.model.AdConfig;
import com.alneza.barcode.point.model.AdRewardResult;
import com.alneza.barcode.point.model.ExchangeItem;
import com.alneza.barcode.point.model.PointBalance;
import com.alneza.barcode.point.model.PointCenterData;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ad.helper.AdHelper;
import repository.PointRepository;

public class PointCenterFragment extends Fragment {
    private static final String TAG = "PointCenter";

    private PointRepository pointApi;

    private TextView pointsText;
    private TextView progressPercentText;
    private ProgressBar progressBar;

    /**
     * Last balance bound. While it is null, updateProgress shows 0% and rows treat the user as
     * holding 0 points.
     */
    private PointBalance balance;

    /**
     * Start value for the next count animation. It is set to the target as soon as an animation
     * starts, so a second call made mid-animation starts from the previous target, not from the
     * number on screen.
     */
    private long displayedPoints = 0;
    /**
     * Starts as an empty list so updateProgress and the reward path can iterate before the first
     * load.
     */
    @NonNull
    private List<ExchangeItem> exchangeItems = Collections.emptyList();
    /**
     * Only the first entry is read: for the reward text, the multiplier, the limits, the ad code
     * id and the config id sent with rewardByAd.
     */
    @NonNull
    private List<AdConfig> adConfigs = Collections.emptyList();

    private LinearLayout exchangeList;
    private RewardAdHelper rewardAdHelper;
    private TextView limitText;
    private TextView multiplierText;
    private TextView watchAdButton;
    private ProgressBar adLoadingBar;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Ad code id passed to RewardAdHelper; bindAdConfigs replaces it with the first config's code
     * id when that is non-empty.
     */
    private String codeId = "YOUR_REWARD_AD_CODE_ID";

    public PointCenterFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.N0,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset each time the view is created; a later bindAdConfigs may replace it again.
        codeId = "YOUR_REWARD_AD_CODE_ID";

        // Views must be bound before loadData, because loadData calls swipeRefresh straight away.
        bindViews(view);
        pointApi = new PointRepository(requireContext());

        loadData();
    }

    /* ================= 基础初始化 ================= */

    private void bindViews(View root) {

        swipeRefresh = root.findViewById(R.id.c9);

        pointsText = root.findViewById(R.id.rb);
        progressPercentText = root.findViewById(R.id.xb);

        progressBar = root.findViewById(R.id.y7);

        exchangeList = root.findViewById(R.id.y4);

        multiplierText = root.findViewById(R.id.x9);

        rewardAdHelper = new RewardAdHelper();

        limitText = root.findViewById(R.id.y9);
        limitText.setText(getString(R.string.T));

        watchAdButton = root.findViewById(R.id.e3);

        adLoadingBar = root.findViewById(R.id.v7);

        // Pull-to-refresh reruns the whole load, including rebuilding every exchange row.
        swipeRefresh.setOnRefreshListener(this::loadData);
        watchAdButton.setOnClickListener(this::onRewardClick);
    }

    private void loadData() {

        // The spinner is shown here, and every branch of both callbacks turns it off again.
        swipeRefresh.setRefreshing(true);

        pointApi.loadPointCenter(new PointRepository.PointCallback() {
            @Override
            public void onSuccess(Object result) {

                // Unchecked cast: a result of another type throws ClassCastException here.
                PointCenterData data = (PointCenterData) result;

                // A null getView() means the view is gone while the request was in flight, so
                // nothing is bound.
                if (data == null || getView() == null) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                // Balance is bound first so the rows built next use the new balance for button
                // state and shortfall. Progress and limit text are computed again by the later
                // binds, with the fresh items and configs.
                if (data.getBalance() != null) {
                    bindBalance(data.getBalance());
                }

                if (data.getExchangeItems() != null) {
                    exchangeItems = data.getExchangeItems();
                    bindExchangeItems(exchangeItems);
                }

                if (data.getAdConfigs() != null) {
                    bindAdConfigs(data.getAdConfigs());
                }

                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(String msg) {

                // The failure message is not shown; the callback only stops the spinner.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void bindBalance(@NonNull PointBalance pointBalance) {

        // Stored before the calls below because updateProgress and updateLimitText read the field,
        // not the parameter.
        balance = pointBalance;

        if (balance == null) return;

        animatePoints(balance.getAvailablePoint());

        updateProgress(balance, exchangeItems);

        // Refreshes the remaining-times text with the new balance; skipped until configs have been
        // loaded.
        if (!adConfigs.isEmpty()) {
            updateLimitText(adConfigs.get(0));
        }
    }

    private void bindAdConfigs(@NonNull List<AdConfig> adConfigs) {

        // The parameter shadows the field, so the field is set explicitly; a null list becomes
        // empty.
        this.adConfigs = adConfigs != null ? adConfigs : Collections.emptyList();

        // With no configs, only the limit text is reset; the reward description and multiplier
        // keep what they showed before.
        if (adConfigs == null || adConfigs.isEmpty()) {
            limitText.setText(getString(R.string.T));
            return;
        }

        AdConfig config = adConfigs.get(0);

        // Looked up through requireView on each call, which throws IllegalStateException if the
        // view no longer exists.
        TextView rewardDesc = requireView().findViewById(R.id.w9);

        long reward = config.getRewardPoint();

        // A positive reward shows its count, e.g. 50 gives "完整观看可得 50 积分"; zero or negative falls
        // back to a string resource.
        rewardDesc.setText(
                reward > 0
                        ? "完整观看可得 " + reward + " 积分"
                        : getString(R.string.R)
        );

        // Shown only above 1: a multiplier of 2 shows the banner, while 1 or 0 hides it.
        if (config.getFirstDailyMultiplier() > 1) {

            multiplierText.setVisibility(View.VISIBLE);

            multiplierText.setText(
                    "（限时活动：每日首次看广告"
                            + config.getFirstDailyMultiplier()
                            + "倍积分）"
            );

        } else {

            multiplierText.setVisibility(View.GONE);
        }

        updateLimitText(config);

        // An empty code id from the server keeps the previous one.
        if (!TextUtils.isEmpty(config.getCodeId())) {
            codeId = config.getCodeId();
        }
    }

    private void bindExchangeItems(@NonNull List<ExchangeItem> items) {

        // A null list is treated as empty, so the field stays non-null.
        exchangeItems = items == null ? Collections.emptyList() : items;

        // Rows are rebuilt from scratch on every call, so repeated binds do not duplicate rows.
        exchangeList.removeAllViews();

        if (exchangeItems.isEmpty()) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (ExchangeItem item : exchangeItems) {
            // The parent is passed only for layout params; addView below attaches the row.
            View row = inflater.inflate(
                    R.layout.i1,
                    exchangeList,
                    false
            );

            bindExchangeItem(row, item);

            exchangeList.addView(row);
        }

        // Recomputed against the current balance, which may still be null here.
        updateProgress(balance, exchangeItems);
    }

    /* ================= UI逻辑 ================= */

    private void updatePointsText(ValueAnimator animation) {

        // ofFloat produces floats; the cast truncates, so 123.9 shows as 123.
        float value = (float) animation.getAnimatedValue();

        pointsText.setText(String.valueOf((long) value));
    }

    private void updateProgress(PointBalance balance,
                                List<ExchangeItem> items) {

        if (balance == null || items == null || items.isEmpty()) {

            progressBar.setProgress(0);
            progressPercentText.setText("0%");
            return;
        }

        // This sentinel surviving the loop means no item is exchangeable.
        long minCost = Long.MAX_VALUE;

        for (ExchangeItem item : items) {

            long cost = getCurrentCost(item);

            // Skips items whose status is not 0 or whose stock is exactly 0; negative stock counts
            // as in stock.
            if (item.getStatus() != 0 || item.getStock() == 0) continue;

            minCost = Math.min(minCost, cost);
        }

        if (minCost == Long.MAX_VALUE) {

            progressBar.setProgress(0);
            progressPercentText.setText("0%");
            return;
        }

        // Float percentage, clamped to 100 and then truncated. For example, 30 points against a
        // cheapest cost of 120 gives 25, and 300 points gives 250, shown as 100. A zero cost gives
        // 100 with a positive balance, and 0 with a zero balance, since NaN casts to 0.
        int progress = (int) Math.min(
                100,
                balance.getAvailablePoint() * 100f / minCost
        );

        progressBar.setProgress(progress);
        progressPercentText.setText(progress + "%");
    }

    private void animatePoints(long target) {

        // Counts from the last target rather than from whatever the text currently shows.
        ValueAnimator animator =
                ValueAnimator.ofFloat(displayedPoints, target);

        animator.setDuration(500);
        animator.setInterpolator(
                new AccelerateDecelerateInterpolator()
        );

        animator.addUpdateListener(this::updatePointsText);

        animator.start();

        // Updated immediately, not when the animation ends.
        displayedPoints = target;
    }

    /* ================= 商品绑定 ================= */

    private void bindExchangeItem(@NonNull View row,
                                  @NonNull ExchangeItem item) {

        ImageView image = row.findViewById(R.id.W5);

        TextView name = row.findViewById(R.id.gb);
        TextView desc = row.findViewById(R.id.wa);

        TextView cost = row.findViewById(R.id.ra);
        TextView originCost = row.findViewById(R.id.jb);

        TextView stock = row.findViewById(R.id.Ub);
        TextView limit = row.findViewById(R.id.Za);

        TextView tagDiscount = row.findViewById(R.id.v9);

        TextView statusTip = row.findViewById(R.id.Ka);

        TextView actionButton =
                row.findViewById(R.id.x0);

        name.setText(item.getItemName());

        // A positive VIP day count replaces the server description, e.g. 30 gives "兑换后新增 30 天会员".
        desc.setText(
                item.getVipAddDays() > 0
                        ? "兑换后新增 "
                        + item.getVipAddDays()
                        + " 天会员"
                        : item.getDescription()
        );

        // The effective price is captured at bind time for the label, the shortfall and the click
        // handler, so a balance change needs a rebind to take effect.
        long current = getCurrentCost(item);

        // The extra costPoint > 0 check keeps the division below from dividing by zero.
        // getCurrentCost lacks that check, so an item with an activity price and a zero list price
        // is charged the activity price without a badge.
        boolean activityActive =
                Boolean.TRUE.equals(item.getActivityTime())
                        && item.getActivityPoint() > 0
                        && item.getCostPoint() > 0;

        if (activityActive) {

            // Discount on a ten-point scale. For example, activity 80 over cost 100 gives 8.0,
            // shown as "8"; 85/100 gives "8.5"; 2/3 gives 6.666…, which "#.#" formats as "6.7".
            double discount =
                    item.getActivityPoint() * 10.0
                            / item.getCostPoint();

            // Values within 1e-6 of a whole number are printed without a decimal part.
            boolean isInteger =
                    Math.abs(discount - Math.round(discount)) < 1e-6;

            String text =
                    isInteger
                            ? String.valueOf(Math.round(discount))
                            : new DecimalFormat("#.#").format(discount);

            tagDiscount.setVisibility(View.VISIBLE);

            tagDiscount.setText(text + "折 限时优惠");

            originCost.setVisibility(View.VISIBLE);

            String priceText = "原价 " + item.getCostPoint();

            SpannableString spannable =
                    new SpannableString(priceText);

            // The strikethrough covers only the number after the first space; for "原价 200", the
            // span runs from index 3 to 6.
            int priceStart = priceText.indexOf(' ') + 1;

            if (priceStart > 0 && priceStart < priceText.length()) {

                spannable.setSpan(
                        new StrikethroughSpan(),
                        priceStart,
                        priceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            originCost.setText(spannable);

        } else {

            tagDiscount.setVisibility(View.GONE);
            originCost.setVisibility(View.GONE);
        }

        cost.setText(current + " 积分");

        stock.setText(
                getString(
                        R.string.a0,
                        item.getStock()
                )
        );

        limit.setText(
                getString(
                        R.string.Z,
                        item.getDailyLimit(),
                        item.getPerUserLimit()
                )
        );

        // The image loads only for a non-empty URL; otherwise the freshly inflated row keeps its
        // layout's image.
        if (!TextUtils.isEmpty(item.getImageUrl())) {

            Glide.with(this)
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.M)
                    .into(image);
        }

        // Same stock rule as updateProgress: only exactly 0 counts as sold out.
        boolean hasStock = item.getStock() != 0;

        boolean onShelf = item.getStatus() == 0;

        // With no balance, the user counts as holding 0 points, so any positive price is
        // unaffordable.
        long currentPoint =
                balance != null
                        ? balance.getAvailablePoint()
                        : 0;

        boolean enoughPoint =
                currentPoint >= current;

        boolean available =
                hasStock
                        && onShelf
                        && enoughPoint;

        actionButton.setEnabled(available);

        // Only the first failing reason is shown, in the order stock, shelf, points. For example,
        // a price of 120 with 30 points passes 90 as the shortfall.
        if (available) {

            statusTip.setText("");

        } else if (!hasStock) {

            statusTip.setText("库存不足");

        } else if (!onShelf) {

            statusTip.setText("暂未上架");

        } else if (!enoughPoint) {

            statusTip.setText(
                    getString(
                            R.string.Y,
                            current - currentPoint
                    )
            );
        }

        actionButton.setText(R.string.X);

        // A disabled button does not fire, so this handler runs only for rows that were available
        // at bind time.
        actionButton.setOnClickListener(
                v -> onExchangeClicked(
                        item,
                        current,
                        row,
                        v
                )
        );
    }

    /**
     * Uses the activity price when the activity flag is TRUE and that price is positive; a null
     * flag counts as false. For example, a cost of 100 with activity 80 and the flag set gives 80.
     */
    private long getCurrentCost(@NonNull ExchangeItem item) {

        boolean active =
                Boolean.TRUE.equals(item.getActivityTime())
                        && item.getActivityPoint() > 0;

        return active
                ? item.getActivityPoint()
                : item.getCostPoint();
    }

    /* ================= 广告相关 ================= */

    private void onRewardClick(View view) {
        triggerRewardAd();
    }

    /**
     * The button is disabled and the spinner shown here. They are restored by the reward result, a
     * missing config or either failure callback; onAdClose only shows a toast.
     */
    private void triggerRewardAd() {
        Log.d(TAG, "triggerRewardAd: click");
        watchAdButton.setEnabled(false);
        adLoadingBar.setVisibility(View.VISIBLE);

        // A new random id is generated per click. The helper hands an id back to onReward, and
        // that id is the one sent to rewardByAd.
        String adId = UUID.randomUUID().toString();

        // Snapshot of the code id at click time; a later bindAdConfigs does not change the ad
        // being shown.
        String currentCodeId = codeId;

        Log.d(
                TAG,
                "triggerRewardAd: codeId=" + currentCodeId + ", adId=" + adId
        );

        rewardAdHelper.showRewardAd(
                requireActivity(),
                currentCodeId,
                adId,
                new RewardAdHelper.RewardCallback() {

                    @Override
                    public void onReward(@NonNull String adId) {
                        Log.d(TAG, "onRewarded from RewardAdHelper, adId=" + adId);

                        // The config id comes from the first config, or null when no configs are
                        // loaded.
                        Long adConfigId =
                                adConfigs == null || adConfigs.isEmpty()
                                        ? null
                                        : adConfigs.get(0).getId();

                        if (adConfigId == null) {
                            Log.w(TAG, "onRewarded but adConfigId is null, skip reward request");
                            Toast.makeText(
                                    getContext(),
                                    "广告配置缺失，暂无法发放积分",
                                    Toast.LENGTH_SHORT
                            ).show();
                            adLoadingBar.setVisibility(View.GONE);
                            watchAdButton.setEnabled(true);
                            return;
                        }

                        pointApi.rewardByAd(
                                adConfigId,
                                adId,
                                new PointRepository.PointCallback() {

                                    // Reached through onSuccess below, which casts the result
                                    // first.
                                    public void onRewardResult(AdRewardResult result) {
                                        Log.d(TAG, result + "rewardByAd success, adId=" + adId);

                                        if (result != null) {

                                            if (result.getBalance() != null) {
                                                // Rebinds the balance, which restarts the count
                                                // animation and refreshes progress and limits, then
                                                // pulses the number.
                                                bindBalance(result.getBalance());
                                                animatePulse(pointsText);
                                            }

                                            if (result.getAdConfig() != null) {
                                                // The config list is replaced with the single config
                                                // returned; bindAdConfigs then refreshes the reward
                                                // text, the multiplier, the limits and the code id.
                                                adConfigs = Collections.singletonList(result.getAdConfig());
                                                bindAdConfigs(adConfigs);
                                            }

                                            // Rows are rebuilt so button state and shortfall
                                            // reflect the new balance.
                                            if (exchangeItems != null) {
                                                bindExchangeItems(exchangeItems);
                                            }
                                        }

                                        adLoadingBar.setVisibility(View.GONE);
                                        watchAdButton.setEnabled(true);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        Log.w(TAG, "rewardByAd failed, adId=" + adId + ", msg=" + msg);
                                        adLoadingBar.setVisibility(View.GONE);
                                        watchAdButton.setEnabled(true);
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        onRewardResult((AdRewardResult) result);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onAdClose() {

                        // Only a toast; the button and spinner are left as they are.
                        Toast.makeText(
                                getContext(),
                                R.string.S,
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    @Override
                    public void onFailure(String msg, @NonNull String adId) {
                        Log.w(TAG, "RewardAdHelper failure, adId=" + adId + ", msg=" + msg);
                        adLoadingBar.setVisibility(View.GONE);
                        watchAdButton.setEnabled(true);
                        if (!TextUtils.isEmpty(msg)) {
                            // A generic text is shown instead of msg, and only when msg is
                            // non-empty.
                            Toast.makeText(getContext(), "广告加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * For example, dailyLimit 5 with 3 left today, plus perUserLimit 20 with no remaining count,
     * gives "每日剩余 3 次，单用户上限 20 次". Limits of 0 or below are omitted, and if both are omitted the
     * default string resource is shown.
     */
    private void updateLimitText(@NonNull AdConfig config) {

        StringBuilder desc = new StringBuilder();

        Long todayRemain = null;
        Long userRemain = null;

        // Remaining counts come from the balance; without one, the config's maxima are shown
        // instead.
        if (balance != null) {
            todayRemain = balance.getTodayRemainTimes();
            userRemain = balance.getUserRemainTimes();
        }

        if (config.getDailyLimit() > 0) {

            if (todayRemain != null) {

                desc.append("每日剩余 ")
                        .append(todayRemain);

            } else {

                desc.append("每日最多 ")
                        .append(config.getDailyLimit());
            }

            desc.append(" 次");
        }

        if (config.getPerUserLimit() > 0) {

            // The separator is added only when a daily part was written first.
            if (desc.length() > 0) {
                desc.append("，");
            }

            if (userRemain != null) {

                desc.append("总剩余 ")
                        .append(userRemain);

            } else {

                desc.append("单用户上限 ")
                        .append(config.getPerUserLimit());
            }

            desc.append(" 次");
        }

        limitText.setText(
                desc.length() > 0
                        ? desc.toString()
                        : getString(R.string.T)
        );
    }

    /* ================= 兑换流程 ================= */

    private void onExchangeClicked(ExchangeItem item,
                                   long cost,
                                   View row,
                                   View btn) {

        // Only opens the confirmation; nothing is exchanged until its positive button is pressed.
        showExchangeConfirm(item, cost, row);
    }

    private void showExchangeConfirm(ExchangeItem item,
                                     long cost,
                                     View row) {

        // Null parent because the view goes into a dialog, not into the fragment's hierarchy.
        View view =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.j0,
                                null,
                                false
                        );

        TextView title =
                view.findViewById(R.id.fc);

        TextView name =
                view.findViewById(R.id.Wa);

        TextView days =
                view.findViewById(R.id.qa);

        TextView remain =
                view.findViewById(R.id.zb);

        // Uses the balance at dialog time. For example, 500 points and a cost of 120 show 380
        // remaining; a negative result hides the line.
        long current =
                balance != null
                        ? balance.getAvailablePoint()
                        : 0;

        long remaining = current - cost;

        title.setText(R.string.W);

        name.setText(item.getItemName());

        days.setText(
                getString(
                        R.string.V,
                        cost,
                        item.getVipAddDays()
                )
        );

        if (remaining >= 0) {

            remain.setText(
                    "兑换后剩余 "
                            + remaining
                            + " 积分"
            );

            remain.setVisibility(View.VISIBLE);

        } else {

            remain.setVisibility(View.GONE);
        }

        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(requireContext())
                .setView(view)
                .setNegativeButton(R.string.l, null)
                .setPositiveButton(
                        R.string.n,
                        (d, w) -> onExchangeConfirmed(
                                item,
                                cost,
                                row,
                                d,
                                w
                        )
                )
                .show();
    }

    private void onExchangeConfirmed(ExchangeItem item,
                                     long cost,
                                     View row,
                                     DialogInterface dialog,
                                     int which) {

        exchange(item, cost, row);
    }

    private void exchange(ExchangeItem item,
                          long cost,
                          View row) {

        // Only the item id is sent; cost is used locally, for the success dialog.
        pointApi.exchange(
                item.getId(),
                new PointRepository.PointCallback() {

                    @Override
                    public void onSuccess(Object result) {

                        // The success dialog and pulse come first. loadData then refetches
                        // everything, and the pulsed row is replaced once that load binds new
                        // rows.
                        showExchangeSuccess(item, cost);
                        animatePulse(row);
                        loadData();

                        // The instance returned by getInstance is released after each successful
                        // exchange, when it is non-null.
                        AdHelper adHelper = AdHelper.getInstance(requireContext());

                        if (adHelper != null) {
                            adHelper.release();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                        // Failures without a message are silent.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(
                                    getContext(),
                                    msg,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                }
        );
    }

    private void showExchangeSuccess(ExchangeItem item,
                                     long cost) {

        View view =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.k0,
                                null,
                                false
                        );

        TextView title =
                view.findViewById(R.id.ac);

        TextView subTitle =
                view.findViewById(R.id.Yb);

        TextView notice =
                view.findViewById(R.id.Zb);

        title.setText(
                R.string.b0
        );

        // A positive VIP day count names the days gained; otherwise the subtitle names the item.
        if (item.getVipAddDays() > 0) {

            subTitle.setText(
                    "恭喜获得 "
                            + item.getVipAddDays()
                            + " 天会员"
            );

        } else {

            subTitle.setText(
                    "恭喜获得「"
                            + item.getItemName()
                            + "」"
            );
        }

        notice.setText(
                "权益已自动生效，可在「我的会员」中查看"
        );

        // 使用不含Negative按钮的成功弹窗
        new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(
                        R.string.n,
                        null
                )
                .show();
    }

    /**
     * Scales up to 105% over 150 ms and then back over 150 ms, about 300 ms in all.
     */
    private void animatePulse(View view) {

        // Null-safe, so callers can pass a row or a view that may be missing.
        if (view == null) return;

        view.animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(150)
                .withEndAction(() -> resetScale(view))
                .start();
    }

    private static void resetScale(View view) {

        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .start();
    }
}
