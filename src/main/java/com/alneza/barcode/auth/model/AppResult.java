/*
 * No constructor or setter assigns the fields, so they keep their defaults until filled from
 * outside. A missing code stays 0, and isSuccess is then false.
 */
package com.alneza.barcode.auth.model;

/**
 * The envelope every server answer comes in: code 200 means success, msg says what went wrong
 * otherwise, data carries the payload.
 */
public class AppResult<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
