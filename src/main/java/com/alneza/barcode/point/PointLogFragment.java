/*
 * Shows the user's points history as a pull-to-refresh list. When the view is created, it builds
 * the repository, attaches an adapter that shares this fragment's logs list, and starts the first
 * load. The same load runs on every pull. Each load turns the spinner on and asks the repository
 * for entries. On success the shared list is emptied and refilled in place and the adapter is
 * notified; on failure the spinner stops and the message is toasted. The nested adapter turns each
 * entry into a row showing the source label, a signed and coloured amount, the balance, the time
 * and an optional remark.
 */
package com.alneza.barcode.point;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alneza.barcode.R;
import com.alneza.barcode.point.model.PointLog;
import repository.PointRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 积分日志列表页
 * 展示积分获取和消耗的历史记录，支持下拉刷新
 */
public class PointLogFragment extends Fragment {

    private PointRepository repository;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PointLogAdapter adapter;
    
    // 日志列表数据源
    private List<PointLog> logs = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, 
                            @Nullable ViewGroup container, 
                            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.O0, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, 
                             @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Built here rather than in a field initializer because requireContext() only works once
        // the fragment is attached.
        repository = new PointRepository(requireContext());
        
        // 初始化下拉刷新控件
        refreshLayout = view.findViewById(R.id.c9);
        
        // 初始化列表控件
        recyclerView = view.findViewById(R.id.e8);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        
        // The adapter keeps this exact list instance, so showLogs must change logs in place (clear
        // and addAll). Assigning a new list to the field would leave the adapter showing the old
        // one.
        adapter = new PointLogAdapter(logs);
        recyclerView.setAdapter(adapter);
        
        // 下拉刷新时重新加载数据
        refreshLayout.setOnRefreshListener(() -> loadLogs());
        
        // 初次进入页面时立即触发加载
        loadLogs();
    }

    private void loadLogs() {
        // The spinner is turned on for both the first load and pull-to-refresh, and each callback
        // path turns it off again.
        refreshLayout.setRefreshing(true);
        repository.loadPointLogs(new PointRepository.PointCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast without a check, so the repository must deliver a
                // List<PointLog>; any other type would throw ClassCastException here.
                showLogs((List<PointLog>) result);
            }

            @Override
            public void onFailure(String message) {
                refreshLayout.setRefreshing(false);
                // getContext() returns null once the fragment is detached, so a reply that arrives
                // after the page closes skips the toast instead of crashing.
                if (!TextUtils.isEmpty(message) && getContext() != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

            // A null list is treated like an empty one: the list is cleared, the spinner stops and
            // the "no records" toast is shown.
            public void showLogs(List<PointLog> logList) {
                logs.clear();
                if (logList != null) {
                    logs.addAll(logList);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                if (logs.isEmpty() && getContext() != null) {
                    Toast.makeText(getContext(), "暂无积分记录", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 积分日志列表适配器
     */
    static class PointLogAdapter extends RecyclerView.Adapter<PointLogAdapter.PointLogViewHolder> {

        private final List<PointLog> logs;

        /**
         * 构造方法，初始化数据源
         */
        public PointLogAdapter(List<PointLog> logs) {
            // A null argument becomes an immutable empty list, so getItemCount returns 0 instead
            // of throwing.
            this.logs = logs == null ? Collections.emptyList() : logs;
        }

        @NonNull
        @Override
        public PointLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.j1, parent, false);
            return new PointLogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PointLogViewHolder holder, int position) {
            PointLog log = logs.get(position);
            if (log == null) {
                return;
            }

            // 转换积分来源标签
            String source = sourceLabel(log.getSource());
            holder.sourceText.setText(source);

            // 判断是获得还是消耗
            boolean add = "add".equals(log.getType());
            String typeText = add ? "获得" : "消耗";
            
            // 处理积分数值，确保非空
            long amount = log.getAmount() == null ? 0L : log.getAmount();
            // Any type other than exactly "add" counts as spending. For example, type "add" with
            // amount 5 gives "+5", type "use" with amount 5 gives "-5", and a null amount gives
            // "+0" or "-0".
            String amountText = (add ? "+" : "-") + amount;
            
            holder.typeText.setText(typeText);
            holder.amountText.setText(amountText);
            
            // 根据类型设置不同颜色，绿色为获得，橙色为消耗
            holder.amountText.setTextColor(add ? 0xFF4CAF50 : 0xFFFF5722);

            // 显示积分变化后的余额
            if (log.getAfterPoint() != null) {
                // The balance after the change is preferred, and the balance before it is used
                // only when that is null. When both are null the text view is left as it was.
                holder.balanceText.setText("余额: " + log.getAfterPoint());
            } else if (log.getBeforePoint() != null) {
                holder.balanceText.setText("余额: " + log.getBeforePoint());
            }

            // 格式化显示积分时间
            if (log.getCreateTime() != null) {
                // Android's DateFormat pattern with HH gives a 24-hour clock, so 2 PM prints as
                // 14.
                holder.timeText.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", 
                        log.getCreateTime()));
            }

            // 备注信息可能为空，处理隐藏逻辑
            if (!TextUtils.isEmpty(log.getRemark())) {
                // Rows are recycled, so visibility must be set in both branches. GONE in the other
                // branch removes the remark's space entirely when there is no remark.
                holder.remarkText.setVisibility(View.VISIBLE);
                holder.remarkText.setText("备注: " + log.getRemark());
            } else {
                holder.remarkText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        /**
         * 将积分来源编码转换为友好的中文标签
         * @param source 来源编码
         * @return 中文标签
         */
        private String sourceLabel(String source) {
            if ("ad".equals(source)) {
                return "看广告";
            }
            if ("exchange".equals(source)) {
                return "兑换";
            }
            if ("admin".equals(source)) {
                return "后台补发";
            }
            // Unmapped codes are shown as they are (for example "task" displays "task"), and only
            // null gets the unknown-source label.
            return source == null ? "未知来源" : source;
        }

        static class PointLogViewHolder extends RecyclerView.ViewHolder {
            final TextView sourceText;
            final TextView amountText;
            final TextView typeText;
            final TextView balanceText;
            final TextView timeText;
            final TextView remarkText;

            /**
             * 构造方法，初始化视图控件
             */
            public PointLogViewHolder(@NonNull View itemView) {
                // The child views are looked up once per holder and reused on every bind, instead
                // of searching the view tree on each scroll.
                super(itemView);
                // 从布局文件中查找各个显示控件
                sourceText = itemView.findViewById(R.id.Qb);
                amountText = itemView.findViewById(R.id.B9);
                typeText = itemView.findViewById(R.id.lc);
                balanceText = itemView.findViewById(R.id.C9);
                timeText = itemView.findViewById(R.id.ec);
                remarkText = itemView.findViewById(R.id.Bb);
            }
        }
    }
}
