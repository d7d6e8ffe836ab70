/*
 * Lets the user pick a text file through the system chooser, reads it line by line, keeps each
 * non-blank line trimmed, and lists the result numbered in a RecyclerView. The chooser is launched
 * with request code 1001 and the returned URI is read in the result callback, after which the file
 * name, line count, toast and list or empty view are updated together.
 */
package com.alneza.barcode.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件导入 Fragment
 */
public class FileImportFragment extends Fragment {

    /**
     * The adapter holds this same list object, so importFile clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    private List lines = new ArrayList<>();

    private MaterialButton importButton;
    private TextView fileNameText;
    private TextView lineCountText;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w0, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
        // setupRecyclerView needs the RecyclerView that bindViews assigns, hence this order.
        setupRecyclerView();
    }

    private void bindViews(View view) {
        importButton = view.findViewById(R.id.r2);
        fileNameText = view.findViewById(R.id.Ma);
        lineCountText = view.findViewById(R.id.La);
        recyclerView = view.findViewById(R.id.t8);
        emptyView = view.findViewById(R.id.v6);
    }

    private void setupListeners() {
        importButton.setOnClickListener(this::onImportClick);
    }

    private void setupRecyclerView() {
        adapter = new TextListAdapter(lines);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    private void onImportClick(View v) {
        openFilePicker();
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/*");
        // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream, which
        // importFile relies on through the content resolver.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // The request code must match the check in onActivityResult; the catch covers devices
            // where no app handles the chooser intent, showing a toast instead.
            startActivityForResult(Intent.createChooser(intent, "选择文件"), 1001);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "无法打开文件选择器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result without data or URI leaves the
        // current list and views untouched.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getData() != null) {
                importFile(data.getData());
            }
        }
    }

    private void importFile(Uri uri) {
        try {
            // InputStreamReader here decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(requireContext().getContentResolver().openInputStream(uri))
            );

            // Cleared first so a new import replaces the previous lines instead of appending to
            // them.
            lines.clear();
            String line;
            // Example: the lines "  A1 ", "" and "B2" yield ["A1", "B2"] and the count text "2 行".
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    lines.add(trimmed);
                }
            }
            reader.close();

            // 更新文件信息
            String fileName = getFileName(uri);
            fileNameText.setText(fileName);
            lineCountText.setText(lines.size() + " 行");

            if (lines.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "文件为空", Toast.LENGTH_SHORT).show();
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                Toast.makeText(requireContext(), "成功导入 " + lines.size() + " 条数据", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireContext(), "文件读取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the text after the last "/" of the URI path, e.g. "/files/list.txt" gives "list.txt";
     * a null path or one without "/" gives "未知文件". For content URIs the path is set by the
     * provider, so this segment is not always a readable file name.
     */
    private String getFileName(Uri uri) {
        String path = uri.getPath();
        if (path != null && path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return "未知文件";
    }

    /**
     * 文本列表适配器
     */
    private static class TextListAdapter extends RecyclerView.Adapter {
        private final java.util.List items;

        TextListAdapter(java.util.List items) {
            this.items = items;
        }

        @Override
        public TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code; setPadding takes pixels while
            // setTextSize(13) is in sp.
            android.widget.TextView textView = new android.widget.TextView(parent.getContext());
            textView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(16, 12, 16, 12);
            textView.setTextSize(13);
            return new TextItemViewHolder(textView);
        }

        /**
         * Items are cast to String and numbered from 1, e.g. position 0 holding "A1" shows "1.
         * A1".
         */
        public void bindItem(TextItemViewHolder holder, int position) {
            String item = (String) items.get(position);
            holder.textView.setText((position + 1) + ". " + item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a TextItemViewHolder.
            bindItem((TextItemViewHolder) holder, position);
        }

        static class TextItemViewHolder extends RecyclerView.ViewHolder {
            android.widget.TextView textView;

            public TextItemViewHolder(android.widget.TextView tv) {
                super(tv);
                this.textView = tv;
            }
        }
    }
}
