/*
 * Counts the non-blank lines typed into a multi-line field and shows the count against a limit of
 * 50, turning the counter red once the count passes it. The whole text is re-parsed on every
 * change; the clear button empties the field, which fires the same watcher and resets the count to
 * 0.
 */
package com.alneza.barcode.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alneza.barcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动输入 Fragment
 */
public class ManualInputFragment extends Fragment {

    private EditText inputEdit;
    private TextView countText;
    private ImageView clearButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.x0, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        inputEdit = view.findViewById(R.id.H4);
        countText = view.findViewById(R.id.ab);
        clearButton = view.findViewById(R.id.C);
    }

    private void setupListeners() {
        inputEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke re-splits the entire text.
                updateCount();
            }
            @Override
            public void afterTextChanged(android.text.Editable s) {}
        });

        clearButton.setOnClickListener(this::onClearClick);
    }

    private void onClearClick(View v) {
        inputEdit.setText("");
    }

    private void updateCount() {
        List lines = parseLines();
        int count = lines.size();
        // Example: the text "a\n\n b " gives two lines and shows "已输入：2/50".
        countText.setText(String.format("已输入：%d/%d", count, 50));
        // Exactly 50 keeps the normal color; red starts at 51.
        if (count > 50) {
            countText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            countText.setTextColor(getResources().getColor(R.color.q));
        }
    }

    /** 解析多行文本为 List，去除空行和多余空格 */
    private List parseLines() {
        String text = inputEdit.getText().toString();
        List result = new ArrayList();
        // Splitting only on "\n" still works for "\r\n" text because trim removes the trailing
        // "\r"; empty text yields one empty string, which the filter drops, giving a count of 0.
        String[] lines = text.split("\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result;
    }

    /** 输入回调接口 */
    public interface InputCallback {
    }
}
