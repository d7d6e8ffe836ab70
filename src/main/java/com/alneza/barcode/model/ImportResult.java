/*
 * Carries the outcome of parsing an imported file: the rows as lists of cell strings, the row
 * counts, the file type, whether a header row was found and the column names. It is a plain holder
 * with no validation. The lists for data and columns are stored as given, without copying.
 */
package com.alneza.barcode.model;

import java.util.List;

/**
 * 文件导入解析结果：每行一个单元格列表，表头行（若有）仍在 data 首行。
 */
public class ImportResult {

    private String fileType;
    private List<List<String>> data;
    private int totalRows;
    private int validRows;
    private boolean hasHeader;
    private List<String> columns;

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public void setValidRows(int validRows) {
        this.validRows = validRows;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }
}
