/*
 * Shows VIP plans as selectable cards in a RecyclerView list and keeps track of a single selected
 * row. The selection is stored as a row index in selectedPosition, where -1 means nothing is
 * selected. A tap on a card or a call to selectPlan moves the selection, redraws only the old and
 * new rows, and reports the choice to the optional PlanSelectListener. setPlans replaces the data
 * and clears the selection. Each PlanViewHolder turns one VipPlanVO into duration, price, period
 * and discount-badge text, and shows its selected state through the card's stroke.
 */
package com.alneza.barcode.vip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.vip.model.VipPlanVO;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VipPlanAdapter extends RecyclerView.Adapter<VipPlanAdapter.PlanViewHolder> {
    
    /**
     * Backing list for the rows; the constructor can replace it with the caller's own list
     * instance, so later setPlans calls clear and refill that same list.
     */
    private List<VipPlanVO> plans = new ArrayList<>();
    /**
     * Index into plans of the highlighted row; -1 marks no selection, and every read checks the
     * range before using it.
     */
    private int selectedPosition = -1;
    private PlanSelectListener listener;
    
    public interface PlanSelectListener {
        void onPlanSelected(VipPlanVO plan, int position);
    }
    
    public void setPlanSelectListener(PlanSelectListener listener) {
        this.listener = listener;
    }
    
    /**
     * The selection resets to -1 because an old index would point at a different plan once the
     * list is refilled.
     */
    public void setPlans(List<VipPlanVO> plans) {
        this.plans.clear();
        if (plans != null) {
            this.plans.addAll(plans);
        }
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }
    
    /**
     * When a real position is passed, it is used as is and is not compared with the plan's id; the
     * listener gets the plan object that was passed in, not plans.get(position).
     */
    public void selectPlan(VipPlanVO plan, int position) {
        if (plan == null) return;

        // 如果position为-1，则尝试根据planId查找位置
        int actualPosition = position;
        // A position of -1 means the caller does not know the row, so it is found by matching ids;
        // if no id matches, the position stays -1 and the range check below makes the call do
        // nothing.
        if (actualPosition == -1) {
            // 查找匹配的planId
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i) != null && plans.get(i).getId() != null &&
                    plans.get(i).getId().equals(plan.getId())) {
                    actualPosition = i;
                    break;
                }
            }
        }

        if (actualPosition >= 0 && actualPosition < plans.size()) {
            int oldSelected = selectedPosition;
            selectedPosition = actualPosition;

            // Redrawing the old row clears its highlight; when the same row is picked again, only
            // that row is redrawn once.
            if (oldSelected != -1 && oldSelected != selectedPosition) {
                notifyItemChanged(oldSelected);
            }
            notifyItemChanged(selectedPosition);

            if (listener != null) {
                listener.onPlanSelected(plan, selectedPosition);
            }
        }
    }
    
    /**
     * Returns null when nothing is selected or when the list has shrunk past the stored index.
     */
    public VipPlanVO getSelectedPlan() {
        if (selectedPosition >= 0 && selectedPosition < plans.size()) {
            return plans.get(selectedPosition);
        }
        return null;
    }
    
    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p1, parent, false);
        return new PlanViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int position) {
        VipPlanVO plan = plans.get(position);
        // A null entry leaves the recycled holder showing whatever it was bound to before,
        // including its old click listener.
        if (plan == null) return; // 防止空引用
        
        holder.bind(plan, position == selectedPosition);
        // The lambda keeps the position it was bound with, so a tap selects that index and repeats
        // the notify and listener steps of selectPlan.
        holder.itemView.setOnClickListener(v -> {
            int oldSelected = selectedPosition;
            selectedPosition = position;
            
            if (oldSelected != -1 && oldSelected != selectedPosition) {
                notifyItemChanged(oldSelected);
            }
            notifyItemChanged(selectedPosition);
            
            if (listener != null) {
                listener.onPlanSelected(plan, position);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * A null argument keeps the empty ArrayList from the field initializer, so getItemCount
     * returns 0 instead of throwing.
     */
    public VipPlanAdapter(List<VipPlanVO> plans) {
        if (plans != null) {
            this.plans = plans;
        }
    }

    static class PlanViewHolder extends RecyclerView.ViewHolder {
        
        private TextView durationText;
        private TextView aliasText;
        private TextView discountPriceText;
        private TextView originalPriceText;
        private TextView weeklyPriceText;
        private TextView periodText;
        private TextView saveBadge;
        private MaterialCardView cardView;
        private View marginView;
        
        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            
            // 获取所有UI组件引用
            cardView = (MaterialCardView) itemView;
            // Every lookup may return null, and bind checks each view before using it.
            marginView = itemView.findViewById(R.id.N6);
            durationText = itemView.findViewById(R.id.nb);
            aliasText = itemView.findViewById(R.id.mb);
            discountPriceText = itemView.findViewById(R.id.qb);
            originalPriceText = itemView.findViewById(R.id.pb);
            weeklyPriceText = itemView.findViewById(R.id.uc);
            periodText = itemView.findViewById(R.id.ub);
            saveBadge = itemView.findViewById(R.id.za);
        }
        
        public void bind(VipPlanVO plan, boolean isSelected) {
            if (plan == null) return; // 防止空引用
            
            // Prices use the default locale's currency symbol and at most two decimals; for
            // example, 19.9 is shown with the locale's symbol and two fraction digits where that
            // currency uses them.
            NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
            currencyFormat.setMaximumFractionDigits(2);
            
            // 设置时长文本
            if (durationText != null) {
                String durationStr = formatDuration(plan.getDuration(), plan.getIsPermanent());
                durationText.setText(durationStr);
            }
            
            // 设置别名
            if (aliasText != null) {
                if (plan.getAlias() != null && !plan.getAlias().isEmpty()) {
                    aliasText.setText(plan.getAlias());
                    aliasText.setVisibility(View.VISIBLE);
                } else {
                    aliasText.setVisibility(View.GONE);
                }
            }
            
            // 设置优惠价
            if (discountPriceText != null && plan.getDiscountPrice() != null) {
                discountPriceText.setText(currencyFormat.format(plan.getDiscountPrice()));
            }
            
            // 设置原价
            if (originalPriceText != null) {
                // The struck-through original price appears only when it is strictly higher than
                // the discount price; for example, price 30 and discount 18 show it, while equal
                // prices or a missing value hide it.
                if (plan.getPrice() != null && plan.getDiscountPrice() != null && 
                    plan.getPrice().compareTo(plan.getDiscountPrice()) > 0) {
                    originalPriceText.setText(currencyFormat.format(plan.getPrice()));
                    originalPriceText.setVisibility(View.VISIBLE);
                    // 设置删除线
                    originalPriceText.getPaint().setStrikeThruText(true);
                } else {
                    originalPriceText.setVisibility(View.GONE);
                }
            }
            
            // 设置周价格
            if (weeklyPriceText != null && plan.getWeeklyPrice() != null) {
                weeklyPriceText.setText(currencyFormat.format(plan.getWeeklyPrice()));
            }
            
            // 设置周期文本
            if (periodText != null) {
                String periodStr = "/周";
                // A permanent plan shows the permanent label instead of the per-week suffix; a
                // null flag counts as not permanent.
                if (plan.getIsPermanent() != null && plan.getIsPermanent()) {
                    periodStr = "永久";
                }
                periodText.setText(periodStr);
            }
            
            // 设置折扣标签
            boolean hasDiscount = plan.getDiscountPercent() != null && plan.getDiscountPercent() > 0;
            if (saveBadge != null) {
                if (hasDiscount) {
                    saveBadge.setVisibility(View.VISIBLE);
                    saveBadge.setText("立省" + plan.getDiscountPercent() + "%");
                } else {
                    saveBadge.setVisibility(View.GONE);
                }
            }
            
            // 有折扣标签时设置顶部边距（8dp），否则为0
            if (marginView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
                if (layoutParams != null) {
                    if (hasDiscount) {
                        // Converts 8dp to pixels and truncates; at a density of 2.75 this gives
                        // (int) 22.0 = 22px. Without a badge, the margin goes back to 0 so a
                        // recycled view does not keep the old gap.
                        int marginPx = (int) (8 * itemView.getResources().getDisplayMetrics().density);
                        layoutParams.topMargin = marginPx;
                    } else {
                        layoutParams.topMargin = 0;
                    }
                    marginView.setLayoutParams(layoutParams);
                }
            }
            
            // 设置卡片样式
            if (cardView != null) {
                // setStrokeWidth takes pixels, so a selected card gets a 2px border in one colour
                // and other cards get 1px in another.
                if (isSelected) {
                    cardView.setStrokeWidth(2);
                    cardView.setStrokeColor(itemView.getResources().getColor(R.color.o));
                } else {
                    cardView.setStrokeWidth(1);
                    cardView.setStrokeColor(itemView.getResources().getColor(R.color.e));
                }
            }
        }
        
        /**
         * The permanent flag takes priority over duration. A null or zero duration gives an empty
         * string, and the rest is read as days and rounded down to years (365) or months (30); for
         * example, 400 gives 1 year, 45 gives 1 month and 10 stays 10 days.
         */
        private String formatDuration(Long duration, Boolean isPermanent) {
            if (isPermanent != null && isPermanent) {
                return "永久性购买";
            }
            
            if (duration == null || duration == 0) {
                return "";
            }
            
            if (duration >= 365) {
                long years = duration / 365;
                return years + "年";
            } else if (duration >= 30) {
                long months = duration / 30;
                return months + "月";
            } else {
                return duration + "天";
            }
        }
    }
}
