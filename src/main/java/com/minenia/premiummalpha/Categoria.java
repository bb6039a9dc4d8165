/*
 * Gson model of one category; each field is filled from the JSON key named in its annotation, for
 * example "_id" into id.
 */
package com.minenia.premiummalpha;

import com.google.gson.annotations.SerializedName;

public class Categoria {
    @SerializedName("_id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("restrictedAccess")
    public boolean restrictedAccess;
}
