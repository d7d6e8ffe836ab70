/*
 * Records one rejected row from an import as a zero-based row index, the offending content, a
 * message and a category. getDisplayText turns it into a one-based line for the user.
 */
package com.alneza.barcode.model;

/**
 * 导入错误信息
 */
public class ImportError {
    
    public enum ErrorType {
        FORMAT_ERROR,      // 格式错误
        EMPTY_ROW,         // 空行
        DUPLICATE,         // 重复
        VALIDATION_ERROR   // 校验错误
    }
    
    /**
     * Zero-based; only getDisplayText adds one, so no setter or caller should pre-adjust it.
     */
    private int rowIndex;
    private String content;
    private String errorMessage;
    private ErrorType errorType;
    
    public ImportError(int rowIndex, String content, String errorMessage, ErrorType errorType) {
        this.rowIndex = rowIndex;
        this.content = content;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }
    
    public String getContent() {
        return content;
    }
    
    public String getDisplayText() {
        // A row index of 0 is shown as row 1 followed by the message, so stored indices stay
        // zero-based while users see one-based rows.
        return String.format("第 %d 行：%s", rowIndex + 1, errorMessage);
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public ErrorType getErrorType() {
        return errorType;
    }
    
    public int getRowIndex() {
        return rowIndex;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
    
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
