package com.dropbox.mfsdk.response;

/**
 * The server's reply envelope: status "success" or another, a message code, a message and the
 * payload.
 */
public class BaseResponse<T> {
    public String status;
    public int messageCode;
    public String message;
    public T data;
}
