package com.alneza.barcode.ui.activity;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/**
 * 模板操作监听器
 */

 class TemplateActionHandler implements StyleTemplateAdapter.TemplateActionListener {
    /**
     * Handles actions on single templates in the template dialog. lists[0] is the shared cached
     * list that the delete callbacks replace.
     */
    final QRCodeEditActivity activity;
    final StyleTemplateAdapter adapter;
    final AlertDialog dialog;
    final List[] lists;
    final TextView tvDelete;
    final TextView tvSelectAll;

    TemplateActionHandler(QRCodeEditActivity activity, StyleTemplateAdapter adapter, AlertDialog dialog, List[] lists, TextView tvDelete, TextView tvSelectAll) {
        this.activity = activity;
        this.adapter = adapter;
        this.dialog = dialog;
        this.lists = lists;
        this.tvDelete = tvDelete;
        this.tvSelectAll = tvSelectAll;
    }

    /**
     * Runs the delete in the background. On success, TemplateDeleteCallback removes the template
     * from lists[0] and the adapter.
     */
    private void confirmDelete(BarcodeStyleTemplate template, List[] listArr, StyleTemplateAdapter adapter, DialogInterface dialog, int which) {
        BarcodeTemplateRepository.getInstance(activity)
                .deleteTemplateAsync(template, new TemplateDeleteCallback(this, listArr, template, adapter));
    }

    /**
     * onEdit asks the user to confirm deletion. Choosing cancel does nothing.
     */
    @Override
    public void onEdit(BarcodeStyleTemplate template) {
        // 删除模板前确认
        new AlertDialog.Builder(activity)
                .setTitle("删除确认")
                .setMessage("确定要删除模板 \"" + template.getName() + "\" 吗？")
                .setPositiveButton("删除", (dialog, which) -> confirmDelete(template, this.lists, this.adapter, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onUse(BarcodeStyleTemplate template) {
        // 多选模式下不执行
        if (adapter.isSelectionMode()) {
            return;
        }

        // 检查模板类型是否匹配（条形码模板不能在二维码界面使用）
        String templateName = template.getPreviewPath();
        // Only the exact value "barcode" from getPreviewPath() blocks the template. Any other
        // value, including null, is applied.
        if (templateName != null && "barcode".equals(templateName)) {
            new AlertDialog.Builder(activity)
                    .setTitle("⚠️ 模板类型不匹配")
                    .setMessage("当前是二维码编辑界面，不能应用条形码模板。\n\n请选择二维码模板。")
                    .setPositiveButton("知道了", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        // 正常应用模板
        BarcodeStyle barcodeStyle = BarcodeTemplateRepository.getInstance(activity).toBarcodeStyle(template);
        // The template's style is copied into currentStyle and the logo is dropped. Previews and
        // codes are refreshed after the copy, so they use the new style.
        activity.copyStyleProperties(barcodeStyle, activity.currentStyle);
        activity.logoImageUri = null;

        activity.updateColorPreviews();

        activity.regenerateAllBarcodes();

        Toast.makeText(activity, "已应用模板：" + template.getName(), Toast.LENGTH_SHORT).show();
        // The template dialog closes only after the style has been applied.
        dialog.dismiss();
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // For example, 3 selected shows "删除(3)". Delete is disabled at 0, and the select-all label
        // flips once all are selected.
        tvDelete.setText("删除(" + selectedCount + ")");
        tvDelete.setEnabled(selectedCount > 0);
        tvSelectAll.setText(adapter.isAllSelected() ? "取消全选" : "全选");
    }
}
