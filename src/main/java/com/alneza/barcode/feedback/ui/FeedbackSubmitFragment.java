/*
 * Collects a feedback submission: a feedback type, text content with a live length counter, a
 * contact-method type and a contact value. It then sends the submission through FeedbackService.
 * onViewCreated binds the views and then installs the dropdowns, the counter and the submit
 * listener. Picking a dropdown item is what sets the selectedType and contactType fields that
 * submit() later requires. submit() validates in a fixed order, builds a FeedbackCreateRequest,
 * and disables the button until the callback answers. On success the form is cleared and, when the
 * fragment is hosted by FeedbackActivity, the host is asked to show and refresh the list page.
 */
package com.alneza.barcode.feedback.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.alneza.barcode.R;
import com.alneza.barcode.feedback.model.FeedbackCreateRequest;
import com.alneza.barcode.feedback.model.FeedbackType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import api.FeedbackService;

import adapter.FileBase;

public class FeedbackSubmitFragment extends Fragment {

    private FeedbackService feedbackApi;
    /**
     * Set only by picking an item from the type dropdown, not by typing; while it is null, submit
     * stops at its first check.
     */
    private FeedbackType selectedType;
    /**
     * Chosen by list position in onContactTypeSelected; it decides which contact field of the
     * request receives the entered text.
     */
    private ContactType contactType;
    private List images = new ArrayList<>();

    private MaterialAutoCompleteTextView typeDropdown;
    private EditText contentInput;
    private EditText contactInput;
    private TextView counterText;
    private TextInputLayout contactLayout;
    private Button submitButton;
    private ProgressBar progressBar;
    private View rootView;

    private MaterialAutoCompleteTextView contactDropdown;

    /**
     * The declaration order matters: the clicked position is used as an index into values(), so it
     * must match the label order in setupContactDropdown.
     */
    private enum ContactType {
        PHONE, QQ, WECHAT, OTHER
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.A0, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);
        rootView = v;

        feedbackApi = new FeedbackService(requireContext());

        // Must run before the setup calls, because each of them uses the bound views.
        bindViews(v);
        setupTypeDropdown();

        setupContentCounter();


        setupContactDropdown();


        setupSubmitButton();
    }

    private void bindViews(View v) {
        typeDropdown = v.findViewById(R.id.e);
        contactDropdown = v.findViewById(R.id.d);
        contactInput = v.findViewById(R.id.L4);
        contentInput = v.findViewById(R.id.M4);
        counterText = v.findViewById(R.id.T9);
        contactLayout = v.findViewById(R.id.q9);
        submitButton = v.findViewById(R.id.R2);
        progressBar = v.findViewById(R.id.w7);
    }

    private void setupTypeDropdown() {
        List types = new ArrayList<>();
        // Offers every FeedbackType constant in declaration order; the text is then cleared with
        // filtering off, so no type appears selected at start.
        Collections.addAll(types, FeedbackType.values());

        FileBase adapter = new FileBase(
                requireContext(),
                types
        );

        typeDropdown.setAdapter(adapter);
        typeDropdown.setThreshold(0);

        // A tap opens the full list directly, instead of waiting for typed text to filter it.
        typeDropdown.setOnClickListener(view -> showTypeDropDown(view));

        typeDropdown.setOnItemClickListener((parent, view, position, id) -> onTypeSelected(adapter, parent, view, position, id));

        typeDropdown.setText("", false);
    }

    private void setupContactDropdown() {

        // Position i maps to ContactType.values()[i], so this order must stay in step with the
        // enum: phone, QQ, WeChat, other.
        List contactTypes = Arrays.asList(
                "电话",
                "QQ",
                "微信",
                "其他"
        );

        ArrayAdapter adapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_list_item_1,
                contactTypes
        );

        contactDropdown.setAdapter(adapter);
        contactDropdown.setThreshold(0);

        contactDropdown.setOnClickListener(v -> showContactDropDown(v));
        contactDropdown.setOnItemClickListener((parent, view, position, id) -> onContactTypeSelected(parent, view, position, id));
    }

    private void showTypeDropDown(View anchorView) {
        // Repeated taps on an open popup leave it as it is rather than showing it again.
        if (!typeDropdown.isPopupShowing()) {
            typeDropdown.showDropDown();
        }
    }

    private void showContactDropDown(View anchorView) {
        if (!contactDropdown.isPopupShowing()) {
            contactDropdown.showDropDown();
        }
    }

    private void onTypeSelected(FileBase adapter, AdapterView parent, View view, int position, long id) {
        // The enum is read from the adapter by position rather than parsed from the text, so the
        // stored value is the constant itself; a null item is ignored.
        FeedbackType type = (FeedbackType) adapter.getItem(position);
        if (type != null) {
            setSelectedType(type);
            typeDropdown.dismissDropDown();
        }
    }

    private void onContactTypeSelected(AdapterView parent, View view, int position, long id) {
        // position: 0=电话, 1=QQ, 2=微信, 3=其他

        ContactType[] types = ContactType.values();
        // The position must be 0 to 3, which the four-label adapter supplies.
        contactType = types[position];
    }

    private void setupContentCounter() {

        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the untrimmed length; for example, 901 characters shows
                // "901/1000" in the color used above the 900 mark.
                int len = s.length();

                counterText.setText(len + "/1000");

                if (len > 900) {
                    counterText.setTextColor(
                            getResources().getColor(R.color.g));
                } else {
                    counterText.setTextColor(
                            getResources().getColor(R.color.h));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    private void onSubmitClicked(View v) {
        submit();
    }

    private void submit() {

        // Checks run in this order, and each stops at the first failure with a toast: type,
        // non-empty content, content length, contact type, then contact text.
        if (selectedType == null) {
            Toast.makeText(getContext(), "请选择反馈类型", Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimming comes before the length checks, so "  a  " becomes "a" with length 1 and fails
        // the two-character minimum.
        String content = contentInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
            contentInput.requestFocus();
            return;
        }

        if (content.length() < 2) {
            Toast.makeText(getContext(), "反馈内容至少需要2个字符", Toast.LENGTH_SHORT).show();
            contentInput.requestFocus();
            return;
        }

        // This limit applies to the trimmed text, so input that the counter shows as over 1000 can
        // still pass when the excess is surrounding spaces.
        if (content.length() > 1000) {
            Toast.makeText(getContext(), "反馈内容不能超过1000个字符", Toast.LENGTH_SHORT).show();
            contentInput.requestFocus();
            return;
        }

        if (contactType == null) {
            Toast.makeText(getContext(), "请选择联系方式类型", Toast.LENGTH_SHORT).show();
            return;
        }

        String contact = contactInput.getText() != null
                ? contactInput.getText().toString().trim()
                : "";

        if (TextUtils.isEmpty(contact)) {
            Toast.makeText(getContext(), "请输入联系方式", Toast.LENGTH_SHORT).show();
            return;
        }

        FeedbackCreateRequest req = new FeedbackCreateRequest();

        // The request carries the type's code, not the description shown in the dropdown.
        req.setFeedbackType(selectedType.getCode());
        req.setContent(content);

        req.setImages(new ArrayList<>());

        // Exactly one contact field is filled; the default branch handles OTHER.
        switch (contactType) {

            case PHONE:
                req.setContactPhone(contact);
                break;

            case QQ:
                req.setContactQq(contact);
                break;

            case WECHAT:
                req.setContactWechat(contact);
                break;

            default:
                req.setContactOther(contact);
        }

        // The button stays disabled while the request is pending, so repeated taps cannot send
        // duplicates; both callbacks enable it again.
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        feedbackApi.submit(
                req,
                new FeedbackService.FeedbackCallback() {
                    public void onSubmitted(Long id) {

                        submitButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);

                        // The callback may arrive after the fragment has detached, so toasts are
                        // shown only while a context exists.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "反馈提交成功", Toast.LENGTH_SHORT).show();
                        }

                        // The form is cleared before the page switch, so coming back to this page
                        // shows an empty form.
                        resetForm();

                        if (getActivity() instanceof FeedbackActivity) {

                            ((FeedbackActivity) getActivity()).showFeedbackListPageAndRefresh();

                        }
                    }

                    @Override
                    public void onFailure(String e) {

                        submitButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);

                        // When no message is given, the fixed failure text is shown.
                        if (getContext() != null) {
                            Toast.makeText(
                                    getContext(),
                                    e != null ? e : "提交失败",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // Results arrive as Object, and the cast requires a Long id.
                        onSubmitted((Long) o);
                    }
                }
        );

    }

    private void resetForm() {

        // The selection fields are cleared directly because clearing the dropdown text alone would
        // leave them set, and a later submit would then pass without a new choice.
        selectedType = null;
        contactType = null;
        images.clear();

        contentInput.setText("");


        if (contactDropdown != null) {
            // Filtering off keeps the cleared dropdown from opening its popup.
            contactDropdown.setText("", false);
        }

        if (contactInput != null) {
            contactInput.setText("");
        }

        if (contactLayout.getEditText() != null) {
            contactLayout.getEditText().setText("");
        }

        if (typeDropdown != null) {
            typeDropdown.setText("", false);
        }
    }

    private void setSelectedType(FeedbackType type) {
        this.selectedType = type;
        if (typeDropdown != null) {
            // Shows the description as the field's text, with filtering off so the list does not
            // reopen on the chosen value.
            typeDropdown.setText(type.getDesc(), false);
        }
    }

}
