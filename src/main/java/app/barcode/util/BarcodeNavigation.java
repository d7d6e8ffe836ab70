/*
 * Builds and fires the Intent that opens one of two editor screens, chosen only by whether the
 * type is QR_CODE. launchEditor is the single path: it validates context and type, picks the
 * target activity, then writes extras in a fixed order (type and template flag, then one of two
 * data payloads, then image URIs for QR only, then any caller Bundle) before starting the
 * activity. The three short methods fill in defaults and delegate to it. No state is kept between
 * calls.
 */
package app.barcode.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ImportedBarcode;
import com.alneza.barcode.ui.activity.BarcodeEditActivity;
import com.alneza.barcode.ui.activity.QRCodeEditActivity;

import java.util.ArrayList;

/**
 * 条形码编辑界面导航管理器
 *
 * 统一管理跳转到条形码编辑界面的逻辑。
 */
public abstract class BarcodeNavigation {

    private static final String TAG = "BarcodeNavigation";

    /**
     * 判断是否为二维码类型
     */
    public static boolean isQrCode(BarcodeType barcodeType) {
        // A null type returns false rather than throwing; launchEditor rejects null before calling
        // this, so only direct callers can see that case.
        return barcodeType != null && barcodeType == BarcodeType.QR_CODE;
    }

    /**
     * 启动条形码编辑界面（统一入口）
     *
     * @param context Context对象
     * @param barcodeType 条形码类型（必须参数）
     * @param importedBarcodes 新格式数据（可选）
     * @param contents 旧格式数据（向后兼容，可选）
     * @param imageUris 图片Uris（仅二维码，可选）
     * @param useTemplateStyle 是否使用模板样式
     * @param templateExtras 模板额外参数（可选）
     */
    public static void launchEditor(
            Context context,
            BarcodeType barcodeType,
            ArrayList<ImportedBarcode> importedBarcodes,
            String[] contents,
            ArrayList<Uri> imageUris,
            boolean useTemplateStyle,
            Bundle templateExtras) {

        // 参数校验
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        // barcodeType.name() is used below for the extra and the logs, so a null type is rejected
        // here with IllegalArgumentException before any Intent is built or started.
        if (barcodeType == null) {
            throw new IllegalArgumentException("barcodeType cannot be null");
        }

        // 确定目标Activity
        Class<?> targetActivity;
        if (isQrCode(barcodeType)) {
            targetActivity = QRCodeEditActivity.class;
            Log.d(TAG, "导航到二维码编辑界面: " + barcodeType.name());
        } else {
            targetActivity = BarcodeEditActivity.class;
            Log.d(TAG, "导航到条形码编辑界面: " + barcodeType.name());
        }

        // 创建Intent
        Intent intent = new Intent(context, targetActivity);

        // 1. 核心参数：条形码类型
        intent.putExtra("barcode_type", barcodeType.name());
        // The type travels as its enum name string, so the receiving screen has to map it back by
        // name; renaming an enum constant changes the value sent.
        intent.putExtra("use_template_style", useTemplateStyle);

        // 2. 数据参数（二选一）
        boolean hasData = false;
        // The list wins: when both a non-empty list and a non-empty array are given, only the list
        // goes into the Intent and the array is dropped. Empty collections count the same as null.
        if (importedBarcodes != null && !importedBarcodes.isEmpty()) {
            // 新格式：传递ImportedBarcode对象
            intent.putParcelableArrayListExtra("imported_barcodes", importedBarcodes);
            hasData = true;
            Log.d(TAG, "使用新格式数据，数量: " + importedBarcodes.size());
        } else if (contents != null && contents.length > 0) {
            // 旧格式：传递内容字符串数组（向后兼容）
            intent.putExtra("contents", contents);
            hasData = true;
            Log.d(TAG, "使用旧格式数据，数量: " + contents.length);
        }

        // 数据校验警告
        if (!hasData) {
            // Missing data is only logged; the editor is still launched with no content extra.
            Log.w(TAG, "警告：没有传递数据，用户可能需要手动输入");
        }

        // 3. 图片参数（仅二维码）
        if (isQrCode(barcodeType)) {
            // Image URIs are attached only for QR types; for any other type they never reach the
            // Intent and only a warning is logged.
            if (imageUris != null && !imageUris.isEmpty()) {
                intent.putParcelableArrayListExtra("image_uris", imageUris);
                Log.d(TAG, "传递Logo图片，数量: " + imageUris.size());
            }
        } else {
            // 条形码不需要图片，增加警告
            if (imageUris != null && !imageUris.isEmpty()) {
                Log.w(TAG, "警告：条形码不支持Logo，已忽略imageUris");
            }
        }

        // 4. 模板样式参数（可选）
        if (templateExtras != null) {
            // putExtras runs last, so a key in the Bundle with the same name as an earlier extra,
            // such as barcode_type or use_template_style, replaces the value set above.
            intent.putExtras(templateExtras);
            Log.d(TAG, "传递模板样式参数");
        }

        // 启动Activity
        context.startActivity(intent);
        Log.d(TAG, "✅ 成功启动编辑界面");
    }

    /**
     * 简化方法：仅传递内容
     */
    public static void launchEditorWithContents(
            Context context,
            BarcodeType barcodeType,
            String[] contents) {
        // Uses the array form with no images, no template flag and no extras; the editor screen is
        // still chosen from the given type.
        launchEditor(context, barcodeType, null, contents, null, false, null);
    }

    /**
     * 简化方法：传递单个内容字符串，以二维码打开
     */
    public static void launchEditorWithText(
            Context context,
            String text,
            ArrayList<Uri> imageUris) {
        ArrayList<ImportedBarcode> barcodes = new ArrayList<>();
        // The single text is wrapped as a one-item list so it takes the list path; the type is
        // fixed to QR_CODE, so non-empty imageUris are kept.
        barcodes.add(new ImportedBarcode(text));
        launchEditor(context, BarcodeType.QR_CODE, barcodes, null, imageUris, false, null);
    }

    /**
     * 简化方法：传递二维码内容
     */
    public static void launchQrEditor(
            Context context,
            String[] contents,
            ArrayList<Uri> imageUris) {
        // Uses the array path rather than the list; with QR_CODE fixed, any non-empty imageUris
        // are passed through.
        launchEditor(context, BarcodeType.QR_CODE, null, contents, imageUris, false, null);
    }
}
