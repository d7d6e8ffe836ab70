/*
 * Reads a CSV document from a content Uri into an ImportResult. It asks EncodingDetector for the
 * text encoding, parses every record with OpenCSV, drops records whose cells are all blank, and
 * applies a heuristic to decide whether the first kept row is a header. The header row is recorded
 * as columns but stays in the data list, and the total and valid counts are taken before and after
 * filtering. Any failure is rethrown as a RuntimeException carrying the original message.
 */
package app.barcode.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alneza.barcode.model.ImportResult;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CSV导入工具类
 */
public abstract class CsvImporter {

    /**
     * 解析CSV文件
     * @param uri CSV文件的Uri
     * @param context Context
     * @return 解析结果ImportResult
     */
    public static ImportResult importCsv(Uri uri, Context context) {
        ImportResult result = new ImportResult();
        result.setFileType("CSV");

        try {
            // 检测文件编码
            String encoding = EncodingDetector.detectEncoding(uri, context);
            Log.i("CsvReader", "检测到的文件编码: " + encoding);

            // 打开输入流
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // The detected name is passed straight to InputStreamReader, so an unsupported
            // encoding name ends in the catch below.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, encoding);
            com.opencsv.CSVReader csvReader = new com.opencsv.CSVReader(inputStreamReader);

            // 读取所有行
            List<String[]> allLines = csvReader.readAll();
            // All records are already in memory, so the readers are closed before any processing.
            csvReader.close();
            inputStreamReader.close();
            inputStream.close();

            // 转换为List<List<String>>格式，过滤空行
            List<List<String>> data = new ArrayList<>();
            for (String[] line : allLines) {
                // A record such as ",, " is dropped because each cell trims to empty, but it still
                // counts toward total rows.
                if (line.length > 0 && !isBlankRow(line)) {
                    data.add(new ArrayList<>(Arrays.asList(line)));
                }
            }

            boolean hasHeader = false;
            if (!data.isEmpty()) {
                // 检测首行是否像表头
                List<String> firstRow = data.get(0);
                List<String> secondRow = data.size() > 1 ? data.get(1) : null;
                // A file with one kept row has no second row, so only the Chinese-character rule
                // can mark it as a header.
                hasHeader = looksLikeHeader(firstRow, secondRow);

                if (hasHeader) {
                    // The header row is not removed from data, so validRows below includes it.
                    result.setColumns(firstRow);
                }
            }

            result.setData(data);
            // totalRows counts every parsed record including blank ones, validRows only the kept
            // ones: 5 records with 1 blank give 5 and 4.
            result.setTotalRows(allLines.size());
            result.setValidRows(data.size());
            result.setHasHeader(hasHeader);

        } catch (Exception e) {
            e.printStackTrace();
            // Only the message text is carried over, not the exception as a cause.
            throw new RuntimeException("CSV文件读取失败：" + e.getMessage());
        }

        return result;
    }

    /**
     * 判断首行是否像表头
     * 规则：
     * 1. 包含中文（如"条码"、"序号"）
     * 2. 首行没有纯数字和超过20字符的长文本，且第二行含有数字
     */
    private static boolean looksLikeHeader(List<String> firstRow, List<String> secondRow) {
        if (firstRow == null || firstRow.isEmpty()) {
            return false;
        }

        // 检查是否包含中文
        for (String cell : firstRow) {
            if (cell != null && containsChinese(cell)) {
                // Any cell with a character in the checked CJK range makes the row a header at
                // once, even if another cell is numeric.
                return true;
            }
        }

        // 检查首行是否全部是文本（没有纯数字）
        if (secondRow != null && !secondRow.isEmpty()) {
            boolean allTextInFirst = true;
            boolean hasNumberInFirst = false;

            // Empty cells are ignored; one numeric cell or any cell longer than 20 characters
            // rules out a header.
            for (String cell : firstRow) {
                if (cell != null && !cell.isEmpty()) {
                    // 检查是否是纯数字
                    if (isNumeric(cell)) {
                        allTextInFirst = false;
                        break;
                    }
                    // 检查是否是长文本（可能是内容而非表头）
                    if (cell.length() > 20) {
                        allTextInFirst = false;
                        break;
                    }
                }
            }

            // 检查第二行是否有数字
            for (String cell : secondRow) {
                // One numeric cell in the second row is enough: ["code","name"] over ["123","pen"]
                // is a header, over ["A1","pen"] it is not.
                if (cell != null && isNumeric(cell)) {
                    hasNumberInFirst = true;
                    break;
                }
            }

            // 如果首行全是文本，第二行有数字，可能是表头
            return allTextInFirst && hasNumberInFirst;
        }

        return false;
    }

    /**
     * 包含中文
     */
    private static boolean containsChinese(String str) {
        if (str == null) {
            return false;
        }
        for (char c : str.toCharArray()) {
            // U+4E00 to U+9FA5 covers the common CJK Unified Ideographs; Chinese punctuation and
            // characters outside this range do not count.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是数字
     */
    private static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e5", " 12 " and "NaN", so these
            // count as numeric too.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 判断是否为空行（所有单元格都为空或null）
     *
     * @param row CSV行数组
     * @return 如果所有单元格都为空，返回true；否则返回false
     */
    private static boolean isBlankRow(String[] row) {
        for (String cell : row) {
            if (cell != null && !cell.trim().isEmpty()) {
                return false;
            }
        }
        // A zero-length array also reaches here and counts as blank.
        return true;
    }
}
