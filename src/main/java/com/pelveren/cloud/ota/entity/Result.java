package com.pelveren.cloud.ota.entity;

/**
 * The cloud's answer envelope: code 200 means data holds the answer.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public T getData() { return data; }
}
