/*
 * Record for one picdump that Gson fills from JSON using the SerializedName keys, and that
 * Parceler can pass between Android components. Its natural order sorts newer entries first.
 */
package de.lannedor.picdumps.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Picdump implements Comparable<Picdump>{
    @SerializedName("picdump_url")
    public String picdumpUrl;

    @SerializedName("pics")
    public ArrayList<PicdumpUrl> pics;

    @SerializedName("provider")
    public String provider;

    @SerializedName("name")
    public String name;


    /**
     * The JSON key "dateV2" differs from the field name, so only that key fills this date.
     */
    @SerializedName("dateV2")
    public Date date;

    @SerializedName("id")
    public String id;


    // Newest first
    public int compareTo(Picdump another) {
        // Swapping the operands reverses date order: a newer another gives a positive result. Both
        // dates must be non-null.
        return another.date.compareTo(this.date);
    }
}
