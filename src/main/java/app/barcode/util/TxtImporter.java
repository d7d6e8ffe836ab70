/*
 * Reads a text file from a content Uri into an ImportResult holding one single-column row per
 * non-blank line, trimmed and marked as headerless. The character set is detected first, then the
 * stream is opened and read line by line. Any failure is rethrown as a RuntimeException carrying
 * the original message.
 */
package app.barcode.util;

import android.content.Context;
import android.net.Uri;

import com.alneza.barcode.model.ImportResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * TXT 文件导入解析器
 * 
 * 支持格式：
 * - 每行一个条码数据（默认为数据列）
 * - 支持空行跳过
 */
public abstract class TxtImporter {

    /**
     * 解析 TXT 文件
     */
    public static ImportResult parseTxtFile(Uri fileUri, Context context) {
        ImportResult result = new ImportResult();
        result.setFileType("TXT");

        try {
            // 检测编码
            String encoding = EncodingDetector.detectEncoding(fileUri, context);

            // 读取文件
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding));

            List<List<String>> data = new ArrayList<>();
            String line;
            int totalRows = 0;

            while ((line = reader.readLine()) != null) {
                // Counts every line, blank ones included, while validRows counts only kept lines.
                // For "A", "", " B " the totals are 3 and 2, with values A and B.
                totalRows++;

                // 跳过空行
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }

                // 每行作为一个条码数据
                List<String> row = new ArrayList<>();
                row.add(trimmed);
                data.add(row);
            }

            reader.close();
            inputStream.close();

            // 设置结果
            result.setData(data);
            result.setTotalRows(totalRows);
            result.setValidRows(data.size());
            result.setHasHeader(false);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("TXT文件读取失败：" + e.getMessage());
        }

        return result;
    }
}
