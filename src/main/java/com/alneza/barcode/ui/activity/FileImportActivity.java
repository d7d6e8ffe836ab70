/*
 * Lets the user pick a CSV or text file, shows its raw rows, and builds a preview from the column
 * chosen as barcode content, with an optional embedded column. A pick leads to onActivityResult
 * and then loadFile, which parses the file and keeps the parsed rows and the first data row in
 * fields. It then builds the column adapter, whose selection changes call refreshPreview. The
 * preview adapter is the only source for importSelected, which hands the checked items to
 * ImportDataManager and returns to MainActivity. refreshPreview and the "more columns" button use
 * columnAdapter, which exists only after a file has loaded.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.model.ImportResult;
import com.alneza.barcode.model.ImportedBarcode;
import com.alneza.barcode.ui.adapter.ColumnSelectorAdapter;
import com.alneza.barcode.ui.adapter.FilePreviewAdapter;
import com.alneza.barcode.ui.adapter.RawDataTableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.barcode.util.CsvImporter;
import app.barcode.util.ImportDataManager;
import app.barcode.util.TxtImporter;

/**
 * 文件导入：选择 CSV 或 TXT 文件，查看原始数据，选定条码内容列（可加内嵌列），
 * 结果交给 ImportDataManager 后回到首页，由首页转到批量生成页。
 */
public class FileImportActivity extends AppCompatActivity {

    /**
     * Checked in onActivityResult, so only results from this activity's own file picker are
     * loaded.
     */
    private static final int REQUEST_PICK_FILE = 1001;

    private String barcodeType;
    private String entrySource;
    private TextView tvFileInfo;
    private TextView btnMoreColumns;
    private RecyclerView rvRawData;
    private RecyclerView rvColumns;
    private FilePreviewAdapter previewAdapter;
    private ColumnSelectorAdapter columnAdapter;
    /**
     * Replaced whole on every successful load; refreshPreview reads from it by row index.
     */
    private List<List<String>> rows = new ArrayList<>();
    /**
     * 1 when the parsed file has a header row, else 0. Every loop over data rows starts here, so
     * the header never becomes a barcode.
     */
    private int firstDataRow;
    /**
     * Index of the column page on show. It is reset to 0 on each load and cycled by the "more
     * columns" button.
     */
    private int columnPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_import);
        // Both extras are passed unchanged to ImportDataManager. They are null when the caller did
        // not send them.
        barcodeType = getIntent().getStringExtra("barcode_type");
        entrySource = getIntent().getStringExtra("entry_source");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        tvFileInfo = findViewById(R.id.tv_file_info);
        btnMoreColumns = findViewById(R.id.btn_more_columns);
        rvRawData = findViewById(R.id.rv_raw_data);
        rvColumns = findViewById(R.id.rv_columns);
        RecyclerView rvPreview = findViewById(R.id.rv_preview);
        rvRawData.setLayoutManager(new LinearLayoutManager(this));
        rvColumns.setLayoutManager(new LinearLayoutManager(this));
        rvPreview.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no items; the first preview comes from refreshPreview after a file loads.
        previewAdapter = new FilePreviewAdapter(null);
        // A deleted preview row is no longer in getItems(), so importSelected leaves it out.
        previewAdapter.setOnDeleteListener(previewAdapter::removeItem);
        rvPreview.setAdapter(previewAdapter);

        findViewById(R.id.btn_pick_file).setOnClickListener(v -> pickFile());
        findViewById(R.id.btn_import).setOnClickListener(v -> importSelected());
        btnMoreColumns.setOnClickListener(v -> {
            // Wraps round the pages, so with 3 pages the order is 0, 1, 2, 0.
            columnPage = (columnPage + 1) % columnAdapter.getPageCount();
            columnAdapter.setPage(columnPage);
        });
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES,
                new String[]{"text/csv", "text/comma-separated-values", "text/plain"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no Uri leaves the screen as it was.
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            loadFile(data.getData());
        }
    }

    private void loadFile(Uri uri) {
        String name = displayName(uri);
        ImportResult result;
        try {
            // The check ignores case, so "DATA.CSV" goes to the CSV importer. Any other name,
            // including the empty fallback, goes to the TXT parser.
            result = name.toLowerCase(Locale.ROOT).endsWith(".csv")
                    ? CsvImporter.importCsv(uri, this) : TxtImporter.parseTxtFile(uri, this);
        } catch (RuntimeException e) {
            // Returning here keeps the rows, adapters and preview of the previous file.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        rows = result.getData();
        firstDataRow = result.isHasHeader() ? 1 : 0;
        int columnCount = 0;
        // The widest row sets the column count. With rows of 2 and 3 cells there are 3 columns,
        // and cell() fills the missing cells with "".
        for (List<String> row : rows) columnCount = Math.max(columnCount, row.size());

        List<String> titles = new ArrayList<>();
        List<List<String>> samples = new ArrayList<>();
        for (int c = 0; c < columnCount; c++) {
            // Header names come from the header by position, so a header shorter than the widest
            // row gives "" titles. Without a header, columns are numbered from 1.
            titles.add(result.isHasHeader() ? cell(result.getColumns(), c) : "第" + (c + 1) + "列");
            List<String> sample = new ArrayList<>();
            for (int r = firstDataRow; r < rows.size(); r++) sample.add(cell(rows.get(r), c));
            samples.add(sample);
        }
        // The count leaves out the header. For example, 11 parsed rows with a header show 10 rows
        // of data.
        tvFileInfo.setText(String.format(Locale.getDefault(), "%s：%d 行数据，%d 列",
                name, rows.size() - firstDataRow, columnCount));
        rvRawData.setAdapter(new RawDataTableAdapter(rows, titles, result.isHasHeader()));
        columnAdapter = new ColumnSelectorAdapter(titles, samples);
        // Every change to the column choice rebuilds the whole preview.
        columnAdapter.setListener(this::refreshPreview);
        rvColumns.setAdapter(columnAdapter);
        columnPage = 0;
        // The button shows only when the columns take more than one page.
        btnMoreColumns.setVisibility(columnAdapter.getPageCount() > 1 ? View.VISIBLE : View.GONE);
        refreshPreview();
    }

    /** 预览所选条码列（单列文件默认就是这一列），空内容标为不可导入 */
    private void refreshPreview() {
        int barcodeColumn = columnAdapter.findBarcodeColumn();
        // A one-column file needs no selection. With several columns and none chosen, the column
        // stays -1 and the loop below adds nothing.
        if (barcodeColumn < 0 && columnAdapter.getColumnCount() == 1) barcodeColumn = 0;
        int embeddedColumn = columnAdapter.findEmbeddedColumn();
        List<FilePreviewAdapter.PreviewItem> items = new ArrayList<>();
        for (int r = firstDataRow; barcodeColumn >= 0 && r < rows.size(); r++) {
            String content = cell(rows.get(r), barcodeColumn).trim();
            // The embedded text is taken as it stands, without the trim used for the content.
            String embedded = embeddedColumn >= 0 ? cell(rows.get(r), embeddedColumn) : null;
            // A blank content cell is still listed, with a reason, and the row index r is kept
            // with each item.
            items.add(new FilePreviewAdapter.PreviewItem(content, embedded, !content.isEmpty(),
                    content.isEmpty() ? "条码内容为空" : null, r));
        }
        previewAdapter.setItems(items);
    }

    private void importSelected() {
        ArrayList<ImportedBarcode> barcodes = new ArrayList<>();
        // Only items still checked in the preview become barcodes, in preview order.
        for (FilePreviewAdapter.PreviewItem item : previewAdapter.getItems()) {
            if (item.checked) barcodes.add(new ImportedBarcode(item.primaryText, item.secondaryText));
        }
        // This also happens before any file is loaded, because the preview is empty then.
        if (barcodes.isEmpty()) {
            Toast.makeText(this, "请先选择文件和条码内容列", Toast.LENGTH_SHORT).show();
            return;
        }
        ImportDataManager.getInstance().setData(barcodeType, entrySource, barcodes);
        // MainActivity is recreated under CLEAR_TOP and sends the data on to a new batch screen.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private String displayName(Uri uri) {
        // Only the display name is queried, so that column is at index 0. try-with-resources
        // closes the cursor.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException ignored) {
            // Not every provider answers the query; the Uri's last segment is used then.
        }
        // Used when the cursor is null or empty, or when the query threw an exception.
        String last = uri.getLastPathSegment();
        return last != null ? last : "";
    }

    private static String cell(List<String> row, int column) {
        // Returns "" for a null row, a column past the row's end or a null cell, so callers never
        // see null.
        return row != null && column < row.size() && row.get(column) != null ? row.get(column) : "";
    }
}
