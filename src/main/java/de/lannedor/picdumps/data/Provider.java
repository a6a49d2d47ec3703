/*
 * One provider, read from JSON as its name and list of picdumps.
 */
package de.lannedor.picdumps.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Provider {
    @SerializedName("name")
    public String name;

    @SerializedName("picdumps")
    public List<Picdump> picdumps;
}
