/*
 * Holds a read flag, an integer type and text; with no annotations, any name-based JSON mapping
 * uses the field names as they stand, including is_read.
 */
package com.elluminati.eber.models.datamodels;

public class Message {

    private boolean is_read;

    private int type;

    private String message;

    public int getType() {
        return type;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public String getMessage() {
        return message;
    }
}
