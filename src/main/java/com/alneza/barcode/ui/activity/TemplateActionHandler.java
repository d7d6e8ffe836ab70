/*
 * Handles actions from the template list adapter on the barcode edit screen. Selection changes
 * update the delete and select-all buttons. onEdit asks for confirmation and then deletes the
 * template through the repository, and DeleteTemplateCallback updates the shared list. onUse
 * applies a template's style and description to the activity's current style and items,
 * regenerates the barcodes and closes the style dialog.
 */
package com.alneza.barcode.ui.activity;

import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeItem;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

class TemplateActionHandler implements StyleTemplateAdapter.TemplateActionListener {

    final BarcodeEditActivity activity;
    final StyleTemplateAdapter adapter;
    final AlertDialog styleSelectDialog;
    /**
     * Shared one-element holder of the full template list, which the delete callback also
     * replaces.
     */
    final List<BarcodeStyleTemplate>[] allTemplates;
    final TextView deleteSelectedButton;
    final TextView selectAllButton;

    TemplateActionHandler(BarcodeEditActivity activity, StyleTemplateAdapter adapter, AlertDialog styleSelectDialog,
                          List<BarcodeStyleTemplate>[] allTemplates, TextView deleteSelectedButton,
                          TextView selectAllButton) {
        this.activity = activity;
        this.adapter = adapter;
        this.styleSelectDialog = styleSelectDialog;
        this.allTemplates = allTemplates;
        this.deleteSelectedButton = deleteSelectedButton;
        this.selectAllButton = selectAllButton;
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // Example: with 0 selected, the label shows 0 and the button is disabled, so a delete
        // cannot start with nothing selected.
        deleteSelectedButton.setText("删除(" + selectedCount + ")");
        deleteSelectedButton.setEnabled(selectedCount > 0);
        // 更新全选按钮文字
        selectAllButton.setText(adapter.isAllSelected() ? "取消全选" : "全选");
    }

    /**
     * Deletes rather than edits: only the confirm button calls deleteTemplateAsync, and cancel
     * closes the dialog with nothing changed.
     */
    @Override
    public void onEdit(BarcodeStyleTemplate template) {
        // 弹出确认删除对话框
        new AlertDialog.Builder(activity)
                .setTitle("删除确认")
                .setMessage("确定要删除模板 \"" + template.getName() + "\" 吗？")
                .setPositiveButton("删除", (d, which) ->
                        BarcodeTemplateRepository.getInstance(activity)
                                .deleteTemplateAsync(template,
                                        new DeleteTemplateCallback(this, allTemplates, template, adapter)))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onUse(BarcodeStyleTemplate template) {
        // 非选择模式下：正常应用模板
        if (adapter.isSelectionMode()) return; // only in normal mode

        // 模板类型验证：防止二维码模板在条形码模式下应用
        String templateType = template.getType();
        // Only the exact type "qrcode" is refused. A null or any other type is applied.
        if (templateType != null && "qrcode".equals(templateType)) {
            // An alert is shown instead, and the style, items and dialog are left as they were.
            new AlertDialog.Builder(activity)
                    .setTitle("\u26a0\ufe0f 模板类型不匹配")
                    .setMessage("当前是条形码编辑界面，不能应用二维码模板。\n\n请选择条形码模板。")
                    .setPositiveButton("知道了", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            // Returning here keeps the style dialog open so another template can be picked.
            return;
        }

        // Converts the template into a style object and hands it with the activity's existing
        // currentStyle to copyStyleProperties.
        BarcodeStyle tempStyle = BarcodeTemplateRepository.getInstance(activity).toBarcodeStyle(template);
        activity.copyStyleProperties(tempStyle, activity.currentStyle);
        // A null or blank description changes nothing. Otherwise the template's description goes
        // to the items that carry no embedded text of their own; the others keep theirs.
        if (template.getDescription() != null && !template.getDescription().trim().isEmpty()) {
            for (BarcodeItem item : activity.barcodeItems) {
                if (item.description == null || item.description.trim().isEmpty()) {
                    item.description = template.getDescription();
                }
            }
        }
        // Previews and barcodes are refreshed only after both the style and the descriptions have
        // changed, so they show both.
        activity.updateColorPreviews();
        activity.regenerateAllBarcodes();
        Toast.makeText(activity,
                "已应用模板：" + template.getName(), Toast.LENGTH_SHORT).show();
        // The style dialog closes only after an apply; a refused qrcode template returns earlier
        // and leaves it open.
        styleSelectDialog.dismiss();
    }
}
