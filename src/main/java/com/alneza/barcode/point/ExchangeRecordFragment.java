/*
 * Shows the user's point exchange records in a pull-to-refresh list. onViewCreated builds the
 * repository, views and adapter, then calls loadRecords, which asks PointRepository for records
 * and receives them through a callback. The fragment and ExchangeRecordAdapter share one list
 * instance, so the callback empties and refills that list in place and then tells the adapter to
 * redraw. Each row shows the item name, a status label and colour, the points spent, optional VIP
 * days and a timestamp.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alneza.barcode.R;
import com.alneza.barcode.point.model.ExchangeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import repository.PointRepository;

public class ExchangeRecordFragment extends Fragment {

    private PointRepository loader;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private ExchangeRecordAdapter adapter;

    /**
     * This same instance is handed to the adapter, so it must be changed in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List records = new ArrayList<>();

    /**
     * Turns the refresh spinner on before the request, and both callback paths turn it off again.
     */
    private void loadRecords() {
        refreshLayout.setRefreshing(true);
        loader.loadExchangeRecords(new PointRepository.PointCallback() {
            // A null result is treated as an empty list, which clears the rows and shows the
            // empty-records toast.
            public void handleRecords(List result) {
                records.clear();
                if (result != null) {
                    records.addAll(result);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // getContext() is checked so that no toast is made while the fragment has no
                // context.
                if (records.isEmpty() && getContext() != null) {
                    Toast.makeText(getContext(), "暂无兑换记录", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast straight to List, so a value of any other type throws
                // ClassCastException here.
                handleRecords((List) result);
            }

            @Override
            public void onFailure(String message) {
                // On failure the previous rows stay in place, and a toast appears only when the
                // message is not empty.
                refreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(message) && getContext() != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The repository and views are set up before the first loadRecords call, because that call
        // uses loader and refreshLayout, and its callback uses adapter.
        loader = new PointRepository(requireContext());
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter receives the fragment's own list rather than a copy, and the in-place refill
        // in handleRecords depends on that.
        adapter = new ExchangeRecordAdapter(records);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> loadRecords());
        loadRecords();
    }

    /**
     * Binds ExchangeRecord items to rows. Its list is the caller's list, or an immutable empty
     * list when null is passed.
     */
    static class ExchangeRecordAdapter extends RecyclerView.Adapter {
        private final List records;

        public void bindItem(ExchangeRecordViewHolder holder, int position) {
            ExchangeRecord record = (ExchangeRecord)records.get(position);
            if (record != null) {
                holder.titleView.setText(record.getItemName() != null ? record.getItemName() : "未知物品");
                String statusText = textForStatus(record.getStatus());
                int statusColor = colorForStatus(record.getStatus());
                holder.statusView.setText(statusText);
                holder.statusView.setTextColor(statusColor);
                holder.costView.setText("消耗积分: " + record.getCostPoint());
                // The row is hidden with GONE rather than left alone, so a recycled row does not
                // keep VIP text from an earlier record.
                if (record.getVipDays() > 0L) {
                    holder.vipView.setVisibility(View.VISIBLE);
                    holder.vipView.setText("获得VIP: " + record.getVipDays() + "天");
                } else {
                    holder.vipView.setVisibility(View.GONE);
                }

                // The completed time is shown when present, otherwise the creation time, each with
                // its own prefix and the pattern yyyy-MM-dd HH:mm:ss.
                if (record.getCompletedTime() != null) {
                    holder.timeView.setText("完成时间: " + DateFormat.format("yyyy-MM-dd HH:mm:ss", record.getCompletedTime()));
                } else if (record.getCreateTime() != null) {
                    holder.timeView.setText("兑换时间: " + DateFormat.format("yyyy-MM-dd HH:mm:ss", record.getCreateTime()));
                }

            }
        }

        /**
         * Statuses 0, 1 and 2 each get their own colour. Any other value, such as 5, gets the
         * fallback colour, which matches the unknown label from textForStatus.
         */
        private int colorForStatus(long status) {
            if (status == 1L) {
                return -11751600;
            } else if (status == 0L) {
                return -26624;
            } else {
                return status == 2L ? -769226 : -10066330;
            }
        }

        /**
         * Maps 0 to processing, 1 to completed, 2 to cancelled and any other value to unknown.
         */
        private String textForStatus(long status) {
            if (status == 0L) {
                return "处理中";
            } else if (status == 1L) {
                return "已完成";
            } else {
                return status == 2L ? "已取消" : "未知";
            }
        }

        @Override
        public ExchangeRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_record, parent, false);
            return new ExchangeRecordViewHolder(view);
        }

        public ExchangeRecordAdapter(List records) {
            this.records = records == null ? Collections.emptyList() : records;
        }

        @Override
        public int getItemCount() {
            return this.records.size();
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            this.bindItem((ExchangeRecordViewHolder)holder, position);
        }

        static class ExchangeRecordViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView statusView;
            final TextView costView;
            final TextView vipView;
            final TextView timeView;

            public ExchangeRecordViewHolder(View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.tv_item_name);
                this.statusView = itemView.findViewById(R.id.tv_status);
                this.costView = itemView.findViewById(R.id.tv_cost_point);
                this.vipView = itemView.findViewById(R.id.tv_vip_days);
                this.timeView = itemView.findViewById(R.id.tv_time);
            }
        }
    }

}
