/*
 * Root object Gson fills from JSON, where the key "anbieter" holds the provider list.
 */
package de.lannedor.picdumps.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @SerializedName("anbieter")
    public List<Provider> providers = new ArrayList<>();

}
