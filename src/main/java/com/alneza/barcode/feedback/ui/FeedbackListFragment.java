/*
 * Shows a paged list of feedback entries fetched through FeedbackService. The list grows by one
 * page each time the user scrolls near the bottom, and restarts from the first page on
 * pull-to-refresh or a call to refresh(). onViewCreated wires the views, adapter and listeners,
 * then loads page one. Every load goes through loadData, whose loading flag stops a second request
 * from starting while one is pending. The callback replaces or appends rows in the list it shares
 * with the adapter, updates page and hasMore from the server total, and switches between the empty
 * view and the list.
 */
package com.alneza.barcode.feedback.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alneza.barcode.R;
import com.alneza.barcode.feedback.model.Feedback;
import com.alneza.barcode.feedback.model.TableDataInfo;
import com.alneza.barcode.feedback.ui.adapter.FeedbackListAdapter;

import java.util.ArrayList;
import java.util.List;

import api.FeedbackService;

public class FeedbackListFragment extends  Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar loadingBar;

    private FeedbackListAdapter adapter;
    /**
     * Shared by reference with the adapter: loadData changes this list in place and then notifies
     * the adapter, so assigning a new list object here would leave the adapter showing the old
     * one.
     */
    private List feedbackList = new ArrayList<>();

    private FeedbackService feedbackApi;

    /**
     * One-based number of the next page to request; it advances only after a response that leaves
     * hasMore true, and a reset load puts it back to 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set before each request and cleared in both callbacks; while it is true, scroll, refresh and
     * load calls return without doing anything.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.z0, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);

        feedbackApi = new FeedbackService(requireContext());

        refreshLayout = v.findViewById(R.id.c9);
        recyclerView = v.findViewById(R.id.e8);
        emptyView = v.findViewById(R.id.Ha);
        loadingBar = v.findViewById(R.id.w7);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter = new FeedbackListAdapter(feedbackList);
        adapter.setOnFeedbackClickListener(this::openDetail);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::reloadFirstPage);

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);

                        LinearLayoutManager lm =
                                (LinearLayoutManager) rv.getLayoutManager();

                        if (lm == null) return;

                        // With 10 items, a load starts once position 7 or later is fully visible,
                        // because 7 >= 10 - 3.
                        int last = lm.findLastCompletelyVisibleItemPosition();

                        // load the next page when nearing the end of the list
                        if (last >= lm.getItemCount() - 3) {
                            if (!loading && hasMore) {
                                loadData(false);
                            }
                        }
                    }
                }
        );
        // The first load uses reset, so the swipe spinner shows instead of the bottom progress
        // bar.
        loadData(true);
    }

    /**
     * Restores hasMore as well as page so that a list that has been fully loaded can fetch again;
     * a refresh during a pending request is ignored.
     */
    private void reloadFirstPage() {
        if (loading) return;
        page = 1;
        hasMore = true;
        loadData(true);
    }

    private void loadData(boolean reset) {
        if (loading) return;

        loading = true;

        // A reset shows the pull-to-refresh spinner and requests page 1; an append shows the
        // bottom bar and requests the current page.
        if (reset) {
            refreshLayout.setRefreshing(true);
            page = 1;
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }

        feedbackApi.listFeedbacks(
                page, pageSize, null, null,
                new FeedbackService.FeedbackCallback() {
                    public void onLoaded(TableDataInfo t) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        loadingBar.setVisibility(View.GONE);

                        // A missing response or missing rows leaves page, hasMore and the shown
                        // rows as they were, so the next scroll near the end asks for the same
                        // page again.
                        if (t == null || t.getRows() == null) {
                            if (reset && feedbackList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            return;
                        }

                        // Old rows are cleared only when the response arrives, so they stay
                        // visible while a refresh is running.
                        if (reset) {
                            feedbackList.clear();
                        }

                        feedbackList.addAll(t.getRows());
                        adapter.notifyDataSetChanged();

                        long total = t.getTotal();
                        // With total 23 and pageSize 10, the list holds 10 rows and then 20, with
                        // page moving to 2 and then 3; at 23 rows hasMore turns false and page
                        // stays at 3.
                        hasMore = feedbackList.size() < total;

                        if (hasMore) page++;

                        if (feedbackList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String e) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        loadingBar.setVisibility(View.GONE);

                        // The toast appears only for a non-empty message while the fragment is
                        // attached; rows already loaded are kept, and page is not advanced, so a
                        // later scroll retries the same page.
                        if (!TextUtils.isEmpty(e) && getContext() != null) {
                            Toast.makeText(getContext(), e, Toast.LENGTH_SHORT).show();
                        }

                        if (feedbackList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // Results arrive as Object, and the cast requires a TableDataInfo here.
                        onLoaded((TableDataInfo) o);
                    }
                }
        );
    }

    /**
     * Public entry point for host code, running the same steps as the pull-to-refresh handler.
     */
    public void refresh() {
        if (loading) return;
        page = 1;
        hasMore = true;
        loadData(true);
    }

    private void openDetail(Feedback f) {
        // Only the entry's id is passed on to the detail screen.
        FeedbackDetailActivity.start(requireContext(), f.getId());
    }
}
