/*
 * Base of every response model here: a success flag, a message and an integer error code read from
 * the annotated keys, which subclasses inherit and extend.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class IsSuccessResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
