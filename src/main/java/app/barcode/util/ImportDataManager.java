/*
 * Holds one pending import in a single process-wide instance. Every accessor is synchronized on
 * it, so a reader sees all three fields from the same setData call. The list is stored and
 * returned by reference.
 */
package app.barcode.util;

import com.alneza.barcode.model.ImportedBarcode;

import java.util.ArrayList;

/**
 * 文件导入结果的暂存处：导入页写入后回到首页，首页（MainActivity）创建时取出、清除并转到批量生成页。
 */
public final class ImportDataManager {

    private static final ImportDataManager INSTANCE = new ImportDataManager();

    private String barcodeType;
    private String entrySource;
    private ArrayList<ImportedBarcode> importedBarcodes;

    private ImportDataManager() {
    }

    public static ImportDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setData(String barcodeType, String entrySource, ArrayList<ImportedBarcode> barcodes) {
        this.barcodeType = barcodeType;
        this.entrySource = entrySource;
        this.importedBarcodes = barcodes;
    }

    public synchronized boolean hasData() {
        // Uses the same test as hasBarcodes: only a non-empty list counts as data, and a type or
        // source alone does not.
        return hasBarcodes();
    }

    public synchronized boolean hasBarcodes() {
        return importedBarcodes != null && !importedBarcodes.isEmpty();
    }

    public synchronized ArrayList<ImportedBarcode> getImportedBarcodes() {
        return importedBarcodes;
    }

    /** 旧格式：只含条码内容 */
    public synchronized String[] getImportedContents() {
        // No list gives null, while an empty list gives an empty array.
        if (importedBarcodes == null) return null;
        String[] contents = new String[importedBarcodes.size()];
        for (int i = 0; i < contents.length; i++) {
            // The contents keep the list's order, one entry per barcode.
            contents[i] = importedBarcodes.get(i).getContent();
        }
        return contents;
    }

    public synchronized String getBarcodeType() {
        return barcodeType;
    }

    public synchronized String getEntrySource() {
        return entrySource;
    }

    /** Drops the references only: a list already handed out stays whole. */
    public synchronized void clearData() {
        barcodeType = null;
        entrySource = null;
        importedBarcodes = null;
    }
}
