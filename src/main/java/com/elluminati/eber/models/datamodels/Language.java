/*
 * Pairs a language id and name from the annotated JSON keys with a selected flag that has no key
 * annotation and is set through setSelected. LanguageResponse lists these.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Language {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
