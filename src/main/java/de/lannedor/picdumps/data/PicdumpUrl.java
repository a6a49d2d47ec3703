/*
 * Link entry with display text and URL, parcelable through Parceler's @Parcel.
 */
package de.lannedor.picdumps.data;

import org.parceler.Parcel;

@Parcel
public class PicdumpUrl {
    public String text;

    public String url;
}
