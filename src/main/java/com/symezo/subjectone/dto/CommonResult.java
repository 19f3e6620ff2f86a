package com.symezo.subjectone.dto;

/** Reply of the app server: code 0 is success. */
public class CommonResult<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
