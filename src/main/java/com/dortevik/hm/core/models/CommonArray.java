package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body that wraps a list under one key.
 */
public class CommonArray<T> {

    @SerializedName("array")
    private List<T> array = new ArrayList<>();

    public void setArray(List<T> array) {
        this.array = array;
    }
}
