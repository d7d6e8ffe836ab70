/*
 * Turns a list of BarcodeData items into exported files, gallery images or share intents. TXT, CSV
 * and PDF exports go to the public Downloads folder, PNG images go to Pictures, and shares go out
 * either as text or as cached PNGs through a FileProvider. The public entry points run on the UI
 * thread, show choice dialogs, and hand the heavy work to a shared two-thread pool. Each
 * background task reports back by posting to the main-thread handler, which dismisses the
 * ProgressListener before calling the ResultCallback or showing a toast. renderBitmap is the
 * single point where an item becomes a Bitmap for PDF, saving and sharing.
 */
package app.barcode.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeItemData;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;

/**
 * 条码导出工具类
 * 提供统一的导出功能，支持 TXT、CSV、PDF 格式
 */
public abstract class BarcodeExporter {

    /**
     * Two worker threads are shared by every export, save and share task. A third task submitted
     * while both are busy waits in the pool's queue until one of them finishes.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so callbacks, toasts and startActivity calls posted from worker
     * threads run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 条码数据接口
     */
    public interface BarcodeData {
        /**
         * Text written to TXT and CSV and encoded into every rendered image; renderBitmap returns
         * null when this value is empty.
         */
        String getContent();
        /**
         * Passed as caption text only when rendering linear (non-square) barcodes; the QR path
         * does not receive it.
         */
        String getDescription();
        /**
         * Chooses square or linear rendering, the file-name label and the CSV type column. Null
         * makes renderBitmap skip the item and makes CSV write its unknown placeholder.
         */
        BarcodeType getType();
        /**
         * Handed to both renderers; a null style makes renderBitmap skip the item.
         */
        BarcodeStyle getStyle();
    }

    /**
     * 结果回调接口
     */
    public interface ResultCallback {
        /**
         * Posted to the main thread after the output stream has closed. The uri is a MediaStore
         * content Uri on Android 10 and later and a file Uri below that, which shareFile converts
         * before sharing.
         */
        void onSuccess(Uri uri, String fileName, String mimeType);
        /**
         * Also posted to the main thread. The message is either the fixed could-not-create text or
         * a prefix followed by the exception message, and that exception message may be null.
         */
        void onError(String message);
    }

    /**
     * 进度回调接口
     */
    public interface ProgressListener {
        /**
         * Called synchronously on the calling thread just before work is queued, and only when
         * that method's size threshold is met. PDF export calls it for every list size.
         */
        void onProgress(String message);
        /**
         * Posted to the main thread when the background task ends, on both success and failure,
         * before the result callback or toast runs.
         */
        void onDismiss();
    }


    /**
     * 显示PDF导出选项
     */
    private static void showPdfExportOptions(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                             String fileName, ResultCallback resultCallback,
                                             ProgressListener progressListener) {
        // Lists of twenty items or fewer skip the dialog and take the uncompressed PNG path. With
        // 21 or more items the user chooses between the two PDF strategies.
        int count = barcodeDataList.size();
        if (count <= 20) {
            exportPdfAsync(activity, barcodeDataList, fileName, resultCallback, progressListener, false);
            return;
        }

        // Positive runs the JPEG temp-file path and negative runs the in-memory PNG path. The
        // neutral button only closes the dialog, so neither the progress listener nor the result
        // callback is ever called.
        new AlertDialog.Builder(activity)
                .setTitle("条码数量较多")
                .setMessage("检测到 " + count + " 个条码，导出时可能占用大量内存。\n\n" +
                        "• 选择压缩：使用优化方案，降低内存占用，图片质量略有降低\n" +
                        "• 不压缩：保持原始质量，但可能导致内存不足而导出失败")
                .setPositiveButton("压缩导出", (dialog, which) -> {
                    exportPdfAsync(activity, barcodeDataList, fileName, resultCallback, progressListener, true);
                })
                .setNegativeButton("不压缩", (dialog, which) -> {
                    exportPdfAsync(activity, barcodeDataList, fileName, resultCallback, progressListener, false);
                })
                .setNeutralButton("取消", null)
                .show();
    }


    /**
     * 导出 TXT 文件
     */
    private static void exportTxt(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                  String fileName, ResultCallback resultCallback,
                                  ProgressListener progressListener) {
        // Lists of 20 or fewer get no onProgress call, but exportTxtFile still posts onDismiss at
        // the end. The listener must therefore tolerate a dismiss without an earlier show.
        if (barcodeDataList.size() > 20 && progressListener != null) {
            progressListener.onProgress("正在导出...");
        }

        // The write runs on the pool; this method returns at once and the outcome arrives later
        // through resultCallback.
        executor.execute(() -> exportTxtFile(activity, fileName, barcodeDataList, progressListener, resultCallback));
    }


    /**
     * 渲染条码为 Bitmap
     */
    private static Bitmap renderBitmap(BarcodeData data) {
        // Only WriterException is turned into null here. Unchecked exceptions thrown by either
        // renderer are not caught and reach the caller.
        try {
            BarcodeType barcodeType = data.getType();
            BarcodeStyle style = data.getStyle();
            String content = data.getContent();
            String imageText = data.getDescription();

            // A missing type or style, or null or empty content, yields null; every caller treats
            // null as "skip this item".
            if (barcodeType == null || style == null || TextUtils.isEmpty(content)) {
                return null;
            }

            // Square types go to the QR encoder with content and style only. Linear types also
            // pass the description as caption text.
            if (barcodeType.isSquareBarcode()) {
                return BarcodeRenderer.encodeQrCode(content, style);
            } else {
                return BarcodeImageGenerator.createBarcodeWithContent(content, barcodeType, style, imageText);
            }
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
            return null;
        }
    }




    /**
     * 通用方法：构建导出文件名
     */
    public static String buildExportFileName(List<? extends BarcodeData> barcodeDataList, boolean appendCount) {
        // Created per call, so concurrent callers never share a SimpleDateFormat instance. Second
        // resolution means two exports of the same type and count within one second get the same
        // name; below Android 10, createDownloadUri then fails because the file already exists.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        BarcodeType barcodeType;
        String typeName;
        String countSuffix = "";

        // Only the first item's type picks the label. A square type gives the QR label, a linear
        // type the barcode label, and an empty list, a null list or a null type the generic label.
        if (barcodeDataList != null && !barcodeDataList.isEmpty()
                && (barcodeType = barcodeDataList.get(0).getType()) != null) {
            typeName = barcodeType.isSquareBarcode() ? "二维码" : "条形码";
        } else {
            typeName = "条码";
        }

        // Example: three QR items with appendCount true give the QR label, an underscore, the
        // yyyyMMdd_HHmmss stamp, then "_3" followed by the count character. No extension is added
        // here; onExportFormatSelected appends it.
        if (appendCount && barcodeDataList != null) {
            countSuffix = "_" + barcodeDataList.size() + "个";
        }

        return typeName + "_" + timeFormat.format(new Date()) + countSuffix;
    }

    /**
     * 通用方法：生成 PDF 并写入输出流（支持压缩）
     */
    private static void writePdf(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                 java.io.OutputStream outputStream,
                                 boolean compress) {
        // 创建 PdfWriter 和 PdfDocument
        PdfWriter writer = new PdfWriter(outputStream);
        // The document wraps the writer, which wraps the caller's stream. document.close below
        // finishes the PDF and, by iText's default, also closes the writer and that stream.
        PdfDocument pdfDocument = new PdfDocument(writer);

        // 创建文档
        Document document = new Document(pdfDocument);

        // 设置页边距
        document.setMargins(20, 20, 20, 20);

        // compress selects the path that scales each bitmap, writes it to a JPEG temp file and
        // embeds it from disk. Otherwise each item is encoded to PNG in memory at full size.
        if (compress) {
            writePdfCompressed(activity, barcodeDataList, document);
        } else {
            writePdfUncompressed(barcodeDataList, document);
        }

        // This must run last: it lays out any pending content, writes the PDF trailer and flushes
        // everything to the stream.
        document.close();
    }

    /**
     * 压缩方案：使用临时文件逐个添加图片，减少内存使用
     */
    private static void writePdfCompressed(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                           Document document) {
        // 计算页面可用宽度
        float pageWidth = document.getPdfDocument().getDefaultPageSize().getWidth() - 40; // 减去左右边距

        // 缩放比例
        float scale = 1.2f;
        // pageWidth is the default page width minus the 20-point left and right margins set in
        // writePdf. On iText's default A4 page that is 595 − 40 = 555 points; 555 × 1.2 = 666, so
        // the cap below makes the pixel limit 600.
        int maxWidth = (int) (pageWidth * scale);
        if (maxWidth > 600) {
            maxWidth = 600; // 限制最大宽度
        }

        // Each export gets a fresh folder named by the current millisecond, so concurrent PDF
        // exports on the pool's two threads normally use separate folders. File names inside it
        // then only need the item index.
        File tempDir = new File(activity.getCacheDir(), "pdf_export_" + System.currentTimeMillis());
        // The result is not checked. If the folder is missing, the FileOutputStream below throws,
        // the generic catch drops that item, and the loop goes on.
        tempDir.mkdirs();

        try {
            for (int i = 0; i < barcodeDataList.size(); i++) {
                BarcodeData barcodeData = barcodeDataList.get(i);
                Bitmap bitmap = null;

                try {
                    // 渲染条码
                    bitmap = renderBitmap(barcodeData);
                    // A null render skips the item. The finally block still runs, but it finds no
                    // bitmap to recycle.
                    if (bitmap == null) continue;

                    // 及时缩放并释放原始 bitmap
                    if (bitmap.getWidth() > maxWidth) {
                        // Example: a 1000×400 bitmap with maxWidth 600 gives a ratio of 0.6 and a
                        // 600×240 scaled copy. The original is recycled right away, so only the
                        // smaller copy stays in memory.
                        float ratio = (float) maxWidth / bitmap.getWidth();
                        int newHeight = (int) (bitmap.getHeight() * ratio);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, true);
                        bitmap.recycle(); // 立即释放原始 bitmap
                        bitmap = scaledBitmap;
                    }

                    // 保存到临时文件（使用 JPEG 格式）
                    File tempFile = new File(tempDir, "barcode_" + i + ".jpg");
                    // JPEG at quality 75 keeps the temp file and the embedded image small. This is
                    // the quality loss that the large-list dialog describes for the compressed
                    // option.
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        // 使用 JPEG 格式，quality 设为 75
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    }
                    // Recycling and then nulling here means the catch and finally blocks below see
                    // null and do not recycle the bitmap a second time.
                    bitmap.recycle(); // 立即释放内存
                    bitmap = null; // 设置为 null 以便垃圾回收

                    // 读取文件并添加图片
                    com.itextpdf.io.image.ImageData imageData = com.itextpdf.io.image.ImageDataFactory.create(tempFile.getAbsolutePath());
                    Image pdfImage = new Image(imageData);

                    // 如果图片宽度超过页面宽度，自动缩放
                    float imgWidth = pdfImage.getImageWidth();
                    float imgHeight = pdfImage.getImageHeight();

                    // The 600-pixel cap can still exceed the 555-point usable width. A 600-wide
                    // image is then drawn 555 points wide, with its height scaled by the same
                    // 555/600 ratio, so 240 becomes 222.
                    if (imgWidth > pageWidth) {
                        float fixedScale = pageWidth / imgWidth;
                        pdfImage.setWidth(pageWidth);
                        pdfImage.setHeight(imgHeight * fixedScale);
                    }

                    // 居中对齐
                    pdfImage.setHorizontalAlignment(HorizontalAlignment.CENTER);

                    // 添加图片到文档
                    document.add(pdfImage);

                    // 添加分隔符（除了最后一个）
                    if (i < barcodeDataList.size() - 1) {
                        // The test compares against the whole list's index. If the final item
                        // fails to render, the image before it still keeps a trailing separator.
                        document.add(new Paragraph("\n"));
                    }

                    // 删除临时文件
                    if (tempFile.exists()) {
                        // Each file is deleted once it has been embedded, so normally the folder
                        // holds only the item being processed. The outer finally removes anything
                        // left behind.
                        tempFile.delete();
                    }

                    // 每处理 5 个条码后建议垃圾回收
                    if (i % 5 == 0 && i > 0) {
                        // Runs after items 5, 10, 15 and so on. System.gc is only a hint to the
                        // runtime, and the 10 ms sleep gives it a moment before the next render.
                        System.gc();
                        // 给系统一点时间进行垃圾回收
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag so the pool thread can still see that it
                            // was interrupted.
                            Thread.currentThread().interrupt();
                        }
                    }

                } catch (OutOfMemoryError e) {
                    // 捕获内存不足错误
                    e.printStackTrace();
                    // An OutOfMemoryError drops only this item: its bitmap and temp file are
                    // released, a GC is requested, and the loop moves on. The PDF can therefore
                    // hold fewer images than the list.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // 尝试清理临时文件
                    File tempFile = new File(tempDir, "barcode_" + i + ".jpg");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    // 强制垃圾回收
                    System.gc();
                    // 跳过当前图片，继续处理下一个
                    continue;
                } catch (Exception e) {
                    // Any other exception, such as a failed file write or image load, also drops
                    // only this item. The loop continues because nothing follows this try
                    // statement.
                    e.printStackTrace();
                    // 确保释放 bitmap
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // 删除可能存在的临时文件
                    File tempFile = new File(tempDir, "barcode_" + i + ".jpg");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                } finally {
                    // 确保释放 bitmap
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Runs on every path, including continue, but acts only when the bitmap
                        // was not already recycled and nulled on the success path.
                        bitmap.recycle();
                    }
                }
            }
        } finally {
            // 清理临时目录
            if (tempDir.exists()) {
                // Runs even when an error escapes the loop, emptying and then removing the
                // per-export folder. The folder contains only flat JPEG files, so a single-level
                // delete is enough.
                File[] files = tempDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                tempDir.delete();
            }
        }
    }

    /**
     * 不压缩方案：直接使用 PNG 格式，保持原始质量但可能内存不足
     */
    private static void writePdfUncompressed(List<? extends BarcodeData> barcodeDataList,
                                             Document document) {
        // Uses the same 555-point usable width on the default A4 page. There is no pixel cap here,
        // so wide bitmaps stay full size in memory and are only shrunk on the page.
        float pageWidth = document.getPdfDocument().getDefaultPageSize().getWidth() - 40;

        for (int i = 0; i < barcodeDataList.size(); i++) {
            BarcodeData barcodeData = barcodeDataList.get(i);
            // Rendering sits outside the try. An unchecked rendering exception therefore leaves
            // this loop and fails the whole export through the catch in exportPdfFile.
            Bitmap bitmap = renderBitmap(barcodeData);
            if (bitmap == null) continue;

            try {
                // 直接在内存中压缩为 PNG（保持原始质量）
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and Android ignores the quality argument for it, so the PDF gets
                // the exact rendered pixels. The bitmap, the stream buffer and the byte array are
                // all in memory at the same time.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                baos.close();

                // 创建 PDF 图片对象
                com.itextpdf.io.image.ImageData imageData = com.itextpdf.io.image.ImageDataFactory.create(imageBytes);
                Image pdfImage = new Image(imageData);

                // 如果图片宽度超过页面宽度，自动缩放
                float imgWidth = pdfImage.getImageWidth();
                float imgHeight = pdfImage.getImageHeight();

                // Example: a 900-point-wide image on a 555-point column gets a scale of 555/900 ≈
                // 0.617, so a height of 300 becomes about 185.
                if (imgWidth > pageWidth) {
                    float scale = pageWidth / imgWidth;
                    pdfImage.setWidth(pageWidth);
                    pdfImage.setHeight(imgHeight * scale);
                }

                // 居中对齐
                pdfImage.setHorizontalAlignment(HorizontalAlignment.CENTER);

                // 添加图片到文档
                document.add(pdfImage);

                // 添加分隔符（除了最后一个）
                if (i < barcodeDataList.size() - 1) {
                    document.add(new Paragraph("\n"));
                }

                // 在所有操作完成后才释放 bitmap
                bitmap.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 兼容不同 SDK 版本的 OutputStream 打开
     */
    private static java.io.OutputStream openOutputStream2(Context context, Uri uri) throws FileNotFoundException {
        // On Android 10 and later the Uri comes from MediaStore and must be opened through the
        // ContentResolver. Below that, createDownloadUri returns a file Uri whose path is the real
        // Downloads file, so it is opened directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getContentResolver().openOutputStream(uri);
        } else {
            File file = new File(uri.getPath());
            return new FileOutputStream(file);
        }
    }

    /**
     * 异步导出 PDF 文件
     */
    private static void exportPdfFile(Activity activity, String fileName, List<? extends BarcodeData> barcodeDataList,
                                      boolean compress, ProgressListener progressListener, ResultCallback resultCallback) {
        try {
            String mimeType = "application/pdf";
            // Null comes back when the MediaStore insert fails or, below Android 10, when a file
            // with this name already exists. Both cases end in the could-not-create error.
            Uri uri = createDownloadUri(activity, fileName, mimeType);
            if (uri != null) {
                // The stream is closed before the success post, so the callback only ever sees a
                // finished file.
                try (java.io.OutputStream outputStream = openOutputStream2(activity, uri)) {
                    writePdf(activity, barcodeDataList, outputStream, compress);
                }
                // onDismiss and onSuccess run in one runnable, in that order. Any UI the caller
                // opens on success therefore appears after the progress UI is gone.
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(uri, fileName, mimeType);
                    }
                });
            } else {
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    if (resultCallback != null) {
                        resultCallback.onError("无法创建文件");
                    }
                });
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                if (progressListener != null) progressListener.onDismiss();
                if (resultCallback != null) {
                    resultCallback.onError("导出失败: " + e.getMessage());
                }
            });
        }
    }


    /**
     * 异步导出 CSV 文件
     */
    private static void exportCsvFile(Activity activity, String fileName, List<? extends BarcodeData> barcodeDataList,
                                      ProgressListener progressListener, ResultCallback resultCallback) {
        try {
            String mimeType = "text/csv";
            Uri uri = createDownloadUri(activity, fileName, mimeType);
            if (uri != null) {
                // The writer encodes UTF-8 and begins with a byte order mark. The mark lets
                // spreadsheet apps detect the encoding of the non-ASCII header and content.
                try (java.io.OutputStream outputStream = openOutputStream2(activity, uri);
                     java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(outputStream, "UTF-8")) {

                    // 添加 UTF-8 BOM
                    writer.write('\ufeff');

                    // Rows hold a 1-based index, the content in double quotes with inner quotes
                    // doubled, and the unquoted type name. Example: item 2 with content a"b
                    // becomes 2,"a""b" followed by the type name.
                    writer.write("序号,内容,类型\n");
                    for (int i = 0; i < barcodeDataList.size(); i++) {
                        BarcodeData data = barcodeDataList.get(i);
                        BarcodeType barcodeType = data.getType();
                        // A null type writes the unknown placeholder. A null content throws on the
                        // replace call, which ends the export in onError.
                        String typeName = barcodeType != null ? barcodeType.getDisplayName() : "未知";
                        writer.write(String.format("%d,\"%s\",%s\n", i + 1,
                                data.getContent().replace("\"", "\"\""), typeName));
                    }
                }
                // Only the CSV export asks the system to refresh its view of the new file, and it
                // does so after the writer has closed.
                refreshDownloadedFile(activity, uri, fileName);
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(uri, fileName, mimeType);
                    }
                });
            } else {
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    if (resultCallback != null) {
                        resultCallback.onError("无法创建文件");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                if (progressListener != null) progressListener.onDismiss();
                if (resultCallback != null) {
                    resultCallback.onError("导出失败: " + e.getMessage());
                }
            });
        }
    }

    /**
     * 异步导出 TXT 文件
     */
    private static void exportTxtFile(Activity activity, String fileName, List<? extends BarcodeData> barcodeDataList,
                                      ProgressListener progressListener, ResultCallback resultCallback) {
        try {
            String mimeType = "text/plain";
            Uri uri = createDownloadUri(activity, fileName, mimeType);
            if (uri != null) {
                try (java.io.OutputStream outputStream = openOutputStream2(activity, uri)) {
                    for (BarcodeData data : barcodeDataList) {
                        // Each content becomes one UTF-8 line without a byte order mark. Content
                        // that itself contains line breaks spans several lines.
                        outputStream.write((data.getContent() + "\n").getBytes("UTF-8"));
                    }
                }
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(uri, fileName, mimeType);
                    }
                });
            } else {
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    if (resultCallback != null) {
                        resultCallback.onError("无法创建文件");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                if (progressListener != null) progressListener.onDismiss();
                if (resultCallback != null) {
                    resultCallback.onError("导出失败: " + e.getMessage());
                }
            });
        }
    }


    /**
     * 保存条码图片到相册
     */
    public static void saveBarcodes(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                    ProgressListener progressListener) {
        // A null or empty list only shows a toast and returns. No task is queued and the progress
        // listener is never called.
        if (barcodeDataList == null || barcodeDataList.isEmpty()) {
            Toast.makeText(activity, "没有可保存的内容", Toast.LENGTH_SHORT).show();
            return;
        }

        int count = barcodeDataList.size();
        // The message appears only above 10 items, and it names the type of the first item only.
        if (count > 10 && progressListener != null) {
            // 检测是一维码还是二维码
            String typeName = barcodeDataList.get(0).getType() != null
                    && barcodeDataList.get(0).getType().isSquareBarcode() ? "二维码" : "条形码";
            progressListener.onProgress("正在保存 " + count + " 个" + typeName + "，请稍候...");
        }

        // saveBarcodeImages ends with a toast on the main thread; this flow has no result
        // callback.
        executor.execute(() -> saveBarcodeImages(barcodeDataList, activity, progressListener));
    }

    /**
     * 分享文件
     *
     * @param activity 上下文 Activity
     * @param fileUri  文件 Uri
     * @param mimeType MIME 类型，如 "application/pdf", "text/csv", "text/plain"
     */
    public static void shareFile(Activity activity, Uri fileUri, String mimeType) {
        // Below Q the export hands back a file:// Uri; it is shared as content:// through the FileProvider.
        if ("file".equals(fileUri.getScheme())) {
            // The authority must match a FileProvider declared for this package whose paths cover
            // the Downloads file. Otherwise getUriForFile throws IllegalArgumentException back to
            // the caller.
            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(fileUri.getPath()));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Gives the app the user picks read access to the content Uri for this share only.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "分享文件"));
    }

    /**
     * 分享条码图片（支持大批量，使用后台线程 + 进度提示）
     */
    private static void shareBarcodeImages(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                           ProgressListener progressListener) {
        int count = barcodeDataList.size();
        // Above 10 images a progress message is shown before rendering starts; prepareShareImages
        // dismisses it when it finishes.
        if (count > 10 && progressListener != null) {
            progressListener.onProgress("正在准备 " + count + " 张图片，请稍候...");
        }

        executor.execute(() -> prepareShareImages(activity, barcodeDataList, progressListener));
    }

    /**
     * 分享文本内容
     */
    private static void shareBarcodeText(Activity activity, List<? extends BarcodeData> barcodeDataList) {
        StringBuilder shareText = new StringBuilder();
        // The layout is a header with the count, a fixed note line, a separator and a blank line,
        // then one content per line.
        shareText.append("条码列表（共 ").append(barcodeDataList.size()).append(" 个）\n");
        shareText.append("每一行为一个条码数据").append("\n");
        shareText.append("================\n\n");

        for (BarcodeData data : barcodeDataList) {
            shareText.append(data.getContent()).append("\n");
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // All content travels in one EXTRA_TEXT string, so the size of the shared text grows with
        // the list.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }


    /**
     * 导出条码到文件（弹出选择对话框，支持大批量，使用后台线程）
     */
    public static void exportBarcodes(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                      String namePrefix, ResultCallback resultCallback) {
        // Passes a null listener. The next method replaces it with a no-op, so later steps can
        // call it without null checks.
        exportBarcodesWithProgress(activity, barcodeDataList, namePrefix, resultCallback, null);
    }

    /**
     * 导出条码到文件（支持进度监听）
     */
    public static void exportBarcodesWithProgress(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                                  String namePrefix, ResultCallback resultCallback,
                                                  ProgressListener progressListener) {
        // An empty list only shows a toast. No dialog appears and resultCallback is never invoked.
        if (barcodeDataList == null || barcodeDataList.isEmpty()) {
            Toast.makeText(activity, "没有可导出的内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果没有进度监听器，使用空实现
        if (progressListener == null) {
            progressListener = new ProgressListener() {
                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onDismiss() {
                }
            };
        }

        // Positions 0, 1 and 2 are matched by index in onExportFormatSelected, so reordering this
        // array requires changing that switch.
        String[] options = {"导出为 TXT", "导出为 CSV", "导出为 PDF"};
        // A separate final copy is needed because a lambda cannot capture the parameter after it
        // has been reassigned above.
        final ProgressListener finalProgressListener = progressListener;
        new AlertDialog.Builder(activity)
                .setTitle("选择导出格式")
                .setItems(options, (dialog, which) -> onExportFormatSelected(activity, barcodeDataList,
                        namePrefix, resultCallback, finalProgressListener, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 分享条码到其他应用（支持大批量，使用后台线程）
     */
    public static void shareBarcodes(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                     ProgressListener progressListener) {
        if (barcodeDataList == null || barcodeDataList.isEmpty()) {
            Toast.makeText(activity, "没有可分享的内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // Position 0 maps to text sharing and position 1 to image sharing in
        // onShareOptionSelected.
        String[] options = {"分享文本内容", "分享条码图片"};

        // Unlike export, a null progressListener is passed on unchanged here, and every later use
        // checks it for null.
        new AlertDialog.Builder(activity)
                .setTitle("选择分享方式")
                .setItems(options, (dialog, which) ->
                        onShareOptionSelected(activity, barcodeDataList, progressListener, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }


    /**
     * 保存单个条码图片到相册
     */
    private static boolean saveBarcodeImage(Context context, Bitmap bitmap, BarcodeData data) {
        try {
            BarcodeType type = data.getType();
            String content = data.getContent();

            String timestamp = String.valueOf(System.currentTimeMillis());
            // Example: a linear item with content A-1 b becomes Barcode_A_1_b_, then the
            // millisecond stamp, then .png. Every character outside ASCII letters and digits turns
            // into an underscore.
            String fileName = (type != null && type.isSquareBarcode() ? "QRCode_" : "Barcode_")
                    + content.replaceAll("[^a-zA-Z0-9]", "_")
                    + "_" + timestamp + ".png";

            // Below Android 10 the PNG is written straight into Pictures/QRCodes or
            // Pictures/Barcodes, which requires the storage write permission. A scan broadcast
            // then makes the file visible to gallery apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String dirName = type != null && type.isSquareBarcode() ? "QRCodes" : "Barcodes";
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(file));
                context.sendBroadcast(scanIntent);
                return true;
            } else {
                // From Android 10, a MediaStore image row with a relative path under Pictures is
                // inserted and the PNG is streamed into it. A null insert result falls through to
                // return false.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                String dirName = type != null && type.isSquareBarcode() ? "QRCodes" : "Barcodes";
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/" + dirName);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including one from a null content, also returns false. The caller counts
        // only true results.
        return false;
    }


    /**
     * 保存条码图片（后台线程执行，完成后关闭进度提示）
     */
    private static void saveBarcodeImages(List<? extends BarcodeData> barcodeDataList, Activity activity,
                                          ProgressListener progressListener) {
        // Counts only saved images. Items that render to null or fail to save are left out of the
        // number in the toast.
        int successCount = 0;
        for (BarcodeData data : barcodeDataList) {
            Bitmap bitmap;
            try {
                // Only IllegalArgumentException from rendering is caught here and causes the item
                // to be skipped.
                bitmap = renderBitmap(data);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }
            if (bitmap != null) {
                if (saveBarcodeImage(activity, bitmap, data)) {
                    successCount++;
                }
                // Each bitmap is recycled right after its save attempt, whether or not the save
                // succeeded, so only one rendered image is held at a time.
                bitmap.recycle();
            }
        }

        final int finalSuccessCount = successCount;
        // The toast must run on the main thread, so it is posted together with the dismiss call.
        mainHandler.post(() -> {
            if (progressListener != null) progressListener.onDismiss();
            Toast.makeText(activity, "已保存 " + finalSuccessCount + " 个到相册",
                    Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 准备分享图片（后台线程）
     */
    private static void prepareShareImages(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                           ProgressListener progressListener) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        try {
            // Images go to a fixed folder in the app cache that the FileProvider must expose. This
            // method does not delete them after sharing.
            File cacheDir = new File(activity.getCacheDir(), "share");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            for (int i = 0; i < barcodeDataList.size(); i++) {
                Bitmap bitmap = renderBitmap(barcodeDataList.get(i));
                if (bitmap != null) {
                    // The millisecond stamp plus the index keeps names unique within one share and
                    // across repeated shares.
                    String fileName = "barcode_" + System.currentTimeMillis() + "_" + i + ".png";
                    File file = new File(cacheDir, fileName);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }

                    String authority = activity.getPackageName() + ".fileprovider";
                    // getUriForFile throws IllegalArgumentException if no provider with this
                    // authority covers the folder. That lands in the catch below and shows a
                    // failure toast.
                    Uri uri = FileProvider.getUriForFile(activity, authority, file);
                    imageUris.add(uri);
                    bitmap.recycle();
                }
            }

            // If every item rendered to null, the user gets a failure toast instead of an empty
            // share sheet.
            if (!imageUris.isEmpty()) {
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    // ACTION_SEND_MULTIPLE carries the whole Uri list in EXTRA_STREAM, and the
                    // read grant covers every Uri in it.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("image/png");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, "分享条码图片"));
                });
            } else {
                mainHandler.post(() -> {
                    if (progressListener != null) progressListener.onDismiss();
                    Toast.makeText(activity, "分享失败：无法生成图片", Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                if (progressListener != null) progressListener.onDismiss();
                Toast.makeText(activity, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * 处理导出格式选择
     */
    private static void onExportFormatSelected(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                               String namePrefix, ResultCallback resultCallback,
                                               ProgressListener progressListener,
                                               DialogInterface dialog, int which) {
        // which is the option index from exportBarcodesWithProgress. TXT and CSV start right away,
        // while PDF may first ask about compression.
        switch (which) {
            case 0:
                exportTxt(activity, barcodeDataList, namePrefix + ".txt", resultCallback, progressListener);
                break;
            case 1:
                exportCsvAsync(activity, barcodeDataList, namePrefix + ".csv", resultCallback, progressListener);
                break;
            case 2:
                // The caller's prefix gets its extension here, since buildExportFileName adds
                // none.
                String fileName = namePrefix + ".pdf";
                showPdfExportOptions(activity, barcodeDataList, fileName, resultCallback, progressListener);
                break;
        }
    }

    /**
     * 处理分享方式选择
     */
    private static void onShareOptionSelected(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                              ProgressListener progressListener, DialogInterface dialog, int which) {
        // Text sharing runs immediately on the UI thread; image sharing renders on the pool.
        if (which == 0) {
            shareBarcodeText(activity, barcodeDataList);
        } else {
            int count = barcodeDataList.size();
            // More than 50 images requires confirmation first; 50 or fewer go straight to
            // shareBarcodeImages.
            if (count > 50) {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("分享图片数量较多（" + count + " 张），可能存在以下风险：\n" +
                                "• 部分应用可能无法接收\n" +
                                "• 分享可能失败或耗时较长\n" +
                                "• 建议使用导出功能保存文件后分享")
                        .setPositiveButton("继续分享", (d, w) ->
                                shareBarcodeImages(activity, barcodeDataList, progressListener))
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                shareBarcodeImages(activity, barcodeDataList, progressListener);
            }
        }
    }

    /**
     * 异步导出 PDF 的入口
     */
    private static void exportPdfAsync(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                       String fileName, ResultCallback resultCallback,
                                       ProgressListener progressListener, boolean compress) {
        // Unlike TXT and CSV, PDF shows progress for any list size, and the message names the
        // compressed mode when it was chosen.
        if (progressListener != null) {
            progressListener.onProgress(compress ? "正在导出PDF（压缩模式），请稍候..." : "正在导出PDF，请稍候...");
        }
        // The flag passes unchanged through exportPdfFile to writePdf, which picks the rendering
        // strategy.
        executor.execute(() -> exportPdfFile(activity, fileName, barcodeDataList, compress, progressListener, resultCallback));
    }

    /**
     * 异步导出 CSV 的入口
     */
    private static void exportCsvAsync(Activity activity, List<? extends BarcodeData> barcodeDataList,
                                       String fileName, ResultCallback resultCallback,
                                       ProgressListener progressListener) {
        // Uses the same 20-item threshold as the TXT export; exportCsvFile always posts onDismiss
        // at the end.
        if (barcodeDataList.size() > 20 && progressListener != null) {
            progressListener.onProgress("正在导出...");
        }
        executor.execute(() -> exportCsvFile(activity, fileName, barcodeDataList, progressListener, resultCallback));
    }

    /**
     * 刷新下载文件（扫描或通知）
     */
    private static void refreshDownloadedFile(Context context, Uri uri, String fileName) {
        // On Android 10 and later the MediaStore Uri is notified of the change. Below that, the
        // file is located by name in Downloads and handed to the media scanner as CSV, which
        // matches its only caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getContentResolver().notifyChange(uri, null);
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (file.exists()) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                        new String[]{"text/csv"}, null);
            }
        }
    }

    /**
     * 创建下载目录的 Uri（兼容 SDK 版本）
     */
    private static Uri createDownloadUri(Context context, String fileName, String mimeType) {
        try {
            // From Android 10, a Downloads row with name, MIME type and relative path is inserted,
            // and its content Uri is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
                values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                return context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } else {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                File file = new File(downloadDir, fileName);
                // createNewFile returns false when the name already exists. Below Android 10 a
                // duplicate name therefore yields null, and the export reports that it could not
                // create the file.
                if (file.createNewFile()) {
                    return Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a storage or permission failure, also results in null.
            e.printStackTrace();
        }
        return null;
    }




    /**
     * 条形码数据实现类
     */
    public static class ItemBarcodeData implements BarcodeData {
        /**
         * The item's content and description are read on each call, so later changes to the item
         * show up in later exports. Type and style are fixed at construction.
         */
        private final BarcodeItemData item;
        private final BarcodeType type;
        private final BarcodeStyle style;

        public ItemBarcodeData(BarcodeItemData item, BarcodeType type, BarcodeStyle style) {
            this.item = item;
            this.type = type;
            this.style = style;
        }

        @Override
        public String getContent() {
            return item.content;
        }

        @Override
        public String getDescription() {
            return item.description;
        }

        @Override
        public BarcodeType getType() {
            return type;
        }

        @Override
        public BarcodeStyle getStyle() {
            return style;
        }
    }

    /**
     * 数据库实体实现类
     */
    public static class EntityBarcodeData implements BarcodeData {
        private final BarcodeEntity entity;
        /**
         * Filled lazily by getStyle and reused afterwards, which is why it is not final.
         */
        private BarcodeStyle style;

        public EntityBarcodeData(BarcodeEntity entity) {
            this.entity = entity;
        }

        @Override
        public String getContent() {
            // Content comes from the entity's note field, while the entity's content field is what
            // getType decodes.
            return entity.getNote();
        }

        @Override
        public String getDescription() {
            // There is no description, so linear barcodes are rendered with a null caption
            // argument.
            return null;
        }

        @Override
        public BarcodeType getType() {
            // Decoded on every call. If fromCode returns null, renderBitmap skips the item and CSV
            // writes its unknown label.
            return BarcodeType.fromCode(entity.getContent());
        }

        @Override
        public BarcodeStyle getStyle() {
            // The JSON in the tag field takes priority. Only when parsing yields null is a default
            // style filled from the entity's numeric columns.
            if (style == null) {
                style = BarcodeStyleJson.parseStyle(entity.getTag());
                if (style == null) {
                    style = new BarcodeStyle();
                    // Each column overrides the default only when set: scale and error level must
                    // be positive, and the two colour values must be nonzero. The zero test
                    // matters because opaque colours such as 0xFF000000 are negative ints.
                    if (entity.getScale() > 0) {
                        style.setWidth(entity.getScale());
                    }
                    if (entity.getErrorLevel() > 0) {
                        style.setHeight(entity.getErrorLevel());
                    }
                    if (entity.getScanCount() != 0) {
                        style.setForegroundColor(entity.getScanCount());
                    }
                    if (entity.getSortOrder() != 0) {
                        style.setBackgroundColor(entity.getSortOrder());
                    }
                }
            }
            // The first result, parsed or built, is cached, so later changes to the entity's tag
            // or columns do not change this object's style.
            return style;
        }
    }
}
