/*
 * Builds a live preview of a numbered sequence in which each entry is prefix, then a zero-padded
 * number, then suffix, with numbers starting at a start value and advancing by a step. All five
 * text fields and the width spinner trigger one refresh routine that re-reads every input, so it
 * does not matter which input changed. Blank or unparsable numbers fall back to defaults rather
 * than failing.
 */
package com.alneza.barcode.ui.fragment;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alneza.barcode.R;

import java.util.Locale;

/**
 * 自动编号 Fragment
 */
public class AutoNumberFragment extends Fragment {

    private EditText prefixEdit;
    private EditText startEdit;
    private EditText stepEdit;
    private Spinner widthSpinner;
    private EditText suffixEdit;
    private EditText countEdit;
    private TextView previewText;
    private TextView generateButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v0, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because both the listeners and the first preview read the bound
        // fields; the initial updatePreview fills the preview before any edit.
        bindViews(view);
        setupListeners();
        updatePreview();
    }

    private void bindViews(View view) {
        prefixEdit = view.findViewById(R.id.e5);
        startEdit = view.findViewById(R.id.j5);
        stepEdit = view.findViewById(R.id.m5);
        widthSpinner = view.findViewById(R.id.U8);
        suffixEdit = view.findViewById(R.id.q5);
        countEdit = view.findViewById(R.id.N4);
        previewText = view.findViewById(R.id.sb);
        generateButton = view.findViewById(R.id.Z1);

        // 初始化宽度下拉框
        String[] widths = {"1位", "2位", "3位", "4位", "5位", "6位", "7位", "8位"};
        // Label order must match updatePreview, which uses the selected position plus one as the
        // digit count, so index 4 ("5位") gives width 5.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, widths);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widthSpinner.setAdapter(adapter);
        widthSpinner.setSelection(4); // 默认5位
    }

    private void setupListeners() {
        // One watcher is shared by all five fields; it fires on every edit, including programmatic
        // setText.
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        };

        prefixEdit.addTextChangedListener(watcher);
        startEdit.addTextChangedListener(watcher);
        stepEdit.addTextChangedListener(watcher);
        suffixEdit.addTextChangedListener(watcher);
        countEdit.addTextChangedListener(watcher);

        widthSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view,
                                        int position, long id) {
                updatePreview();
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });

        generateButton.setOnClickListener(this::onGenerateClick);
    }

    /**
     * Example: prefix "A", start 1, step 2, width 3, suffix "-X" and count 12 list A001-X, A003-X
     * up to A019-X, then "...", then A023-X, since the last number is 1 + 11 × 2.
     */
    private void updatePreview() {
        try {
            String prefix = prefixEdit.getText().toString();
            int start = parseIntOrDefault(startEdit, 1);
            int step = parseIntOrDefault(stepEdit, 1);
            int widthIdx = widthSpinner.getSelectedItemPosition();
            int width = widthIdx + 1; // 1-8
            String suffix = suffixEdit.getText().toString();
            int count = parseIntOrDefault(countEdit, 10);
            // A zero or negative count leaves showCount at or below zero, so the loop adds nothing
            // and the preview is empty.
            count = Math.min(count, 1000); // 限制最大1000

            StringBuilder preview = new StringBuilder();
            int showCount = Math.min(count, 10); // 预览只显示10条

            for (int i = 0; i < showCount; i++) {
                int num = start + i * step;
                // The format string is built from the width, e.g. "%05d" turns 42 into "00042";
                // the width is only a minimum, so 123456 at width 3 prints in full.
                String formatted = String.format(Locale.US, "%0" + width + "d", num);
                preview.append(prefix).append(formatted).append(suffix);
                // A newline separates entries but is not added after the last one, which is why
                // the tail block begins with its own newline.
                if (i < showCount - 1) {
                    preview.append("\n");
                }
            }

            if (count > 10) {
                preview.append("\n...\n");
                // The final entry is computed directly instead of by looping, so only the first
                // ten entries and the last one are shown.
                int lastNum = start + (count - 1) * step;
                String lastFormatted = String.format(Locale.US, "%0" + width + "d", lastNum);
                preview.append(prefix).append(lastFormatted).append(suffix);
            }

            previewText.setText(preview.toString());
        } catch (Exception e) {
            previewText.setText("参数错误，请检查输入");
        }
    }

    /**
     * Trims first; blank text gives the default, as does text such as "12a" or a value outside int
     * range, while a signed value like "-5" is accepted.
     */
    private int parseIntOrDefault(EditText edit, int defaultValue) {
        try {
            String text = edit.getText().toString().trim();
            return text.isEmpty() ? defaultValue : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void onGenerateClick(View v) {
        updatePreview();
    }
}
