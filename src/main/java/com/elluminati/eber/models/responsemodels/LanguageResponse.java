/*
 * Success fields plus a list of Language entries, which CurrentTrip.setSpeakingLanguages can copy
 * into its own list.
 */
package com.elluminati.eber.models.responsemodels;

import com.elluminati.eber.models.datamodels.Language;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanguageResponse extends IsSuccessResponse {

    @SerializedName("languages")
    private List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }
}
