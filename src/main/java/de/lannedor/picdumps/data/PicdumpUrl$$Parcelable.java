/*
 * Wraps one PicdumpUrl for Android Parcel transfer. An int marker comes first, -1 for null or 1
 * for present, followed by text and then url as strings. The Parcel constructor reads the same
 * layout back, and CREATOR lets the framework rebuild wrappers from a Parcel.
 */
package de.lannedor.picdumps.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PicdumpUrl$$Parcelable
    implements Parcelable, ParcelWrapper<de.lannedor.picdumps.data.PicdumpUrl>
{

    public PicdumpUrl$$Parcelable(Parcel parcel$$5)
    {
        // A marker of -1 means writeToParcel was given a null value, so no strings follow.
        if (parcel$$5.readInt() == -1) {
            picdumpUrl$$0 = null;
        } else {
            picdumpUrl$$0 = readPicdumpUrl(parcel$$5);
        }
    }

    public PicdumpUrl$$Parcelable(
        de.lannedor.picdumps.data.PicdumpUrl picdumpUrl$$1)
    {
        picdumpUrl$$0 = picdumpUrl$$1;
    }

    public void writeToParcel(android.os.Parcel parcel$$1, int flags)
    {
        if (picdumpUrl$$0 == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(1);
            writePicdumpUrl(picdumpUrl$$0, parcel$$1, flags);
        }
    }

    /**
     * Must read text before url, mirroring writePicdumpUrl, because parcel reads are positional.
     */
    private de.lannedor.picdumps.data.PicdumpUrl readPicdumpUrl(
        android.os.Parcel parcel$$4)
    {
        de.lannedor.picdumps.data.PicdumpUrl picdumpUrl$$5 = new de.lannedor.picdumps.data.PicdumpUrl();
        picdumpUrl$$5.text = parcel$$4.readString();
        picdumpUrl$$5.url = parcel$$4.readString();
        return picdumpUrl$$5;
    }

    private void writePicdumpUrl(
        de.lannedor.picdumps.data.PicdumpUrl picdumpUrl$$2, android.os.Parcel parcel$$2, int flags)
    {
        parcel$$2.writeString(picdumpUrl$$2.text);
        parcel$$2.writeString(picdumpUrl$$2.url);
    }

    public int describeContents()
    {
        return 0;
    }

    public de.lannedor.picdumps.data.PicdumpUrl getParcel()
    {
        return picdumpUrl$$0;
    }

    private de.lannedor.picdumps.data.PicdumpUrl picdumpUrl$$0;

    public static final android.os.Parcelable.Creator<PicdumpUrl$$Parcelable> CREATOR;

    /**
     * Assigned in a static block so CREATOR is set before the framework first reads it.
     */
    static
    {
        CREATOR = new android.os.Parcelable.Creator<PicdumpUrl$$Parcelable>() {


            public PicdumpUrl$$Parcelable createFromParcel(android.os.Parcel parcel$$5)
            {
                return new PicdumpUrl$$Parcelable(parcel$$5);
            }

            public PicdumpUrl$$Parcelable[] newArray(int size)
            {
                return new PicdumpUrl$$Parcelable[size];
            }

        };
    }
}
