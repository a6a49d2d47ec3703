/*
 * Wraps one Picdump so Android can pass it through a Parcel. writeToParcel flattens the object and
 * the Parcel constructor rebuilds it, so both sides must read and write the same fields in the
 * same order. Each nullable object is preceded by an int marker: -1 for null and 1 for present.
 * The pics list is preceded by its size, or by -1 for a null list. CREATOR is the entry point the
 * framework calls to rebuild the wrapper from a Parcel.
 */
package de.lannedor.picdumps.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Picdump$$Parcelable implements Parcelable, ParcelWrapper<de.lannedor.picdumps.data.Picdump> {

  /**
   * The wrapped value. It may be null, and getParcel returns it unchanged.
   */
  private de.lannedor.picdumps.data.Picdump picdump$$0;

  public Picdump$$Parcelable(Parcel parcel$$3) {
    // Reads the leading marker written by writeToParcel: -1 means a null Picdump was sent.
    if (parcel$$3.readInt() == -1) {
      picdump$$0 = null;
    } else {
      picdump$$0 = readPicdump(parcel$$3);
    }
  }

  public Picdump$$Parcelable(de.lannedor.picdumps.data.Picdump picdump$$2) {
    picdump$$0 = picdump$$2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    if (picdump$$0 == null) {
      parcel$$0.writeInt(-1);
    } else {
      parcel$$0.writeInt(1);
      writePicdump(picdump$$0, parcel$$0, flags);
    }
  }

  /**
   * Reads in exactly the order writePicdump writes: date, picdumpUrl, provider, name, id, then
   * pics. Changing the order on one side only would shift every later field.
   */
  private de.lannedor.picdumps.data.Picdump readPicdump(android.os.Parcel parcel$$4) {
    de.lannedor.picdumps.data.Picdump picdump$$4;
    picdump$$4 = new de.lannedor.picdumps.data.Picdump();
    picdump$$4.date = ((java.util.Date) parcel$$4.readSerializable());
    picdump$$4.picdumpUrl = parcel$$4.readString();
    picdump$$4.provider = parcel$$4.readString();
    picdump$$4.name = parcel$$4.readString();
    picdump$$4.id = parcel$$4.readString();
    // A count of -1 restores a null list, and 0 gives an empty list. For example, pics holding one
    // item and one null is read as 2, then 1 with text and url, then -1.
    int count$$0 = parcel$$4.readInt();
    if (count$$0 < 0) {
      picdump$$4.pics = null;
    } else {
      java.util.ArrayList<de.lannedor.picdumps.data.PicdumpUrl> list$$1 = new java.util.ArrayList<de.lannedor.picdumps.data.PicdumpUrl>();
      for (int i$$1 = 0; i$$1 < count$$0; i$$1++) {
        // Per-element marker: -1 stands for a null entry, so nulls keep their positions in the
        // list.
        if (parcel$$4.readInt() == -1) {
          list$$1.add(null);
        } else {
          list$$1.add(readPicdumpUrl(parcel$$4));
        }
      }
      picdump$$4.pics = list$$1;
    }
    return picdump$$4;
  }

  private de.lannedor.picdumps.data.PicdumpUrl readPicdumpUrl(android.os.Parcel parcel$$5) {
    de.lannedor.picdumps.data.PicdumpUrl picdumpUrl$$2;
    picdumpUrl$$2 = new de.lannedor.picdumps.data.PicdumpUrl();
    picdumpUrl$$2.text = parcel$$5.readString();
    picdumpUrl$$2.url = parcel$$5.readString();
    return picdumpUrl$$2;
  }

  private void writePicdump(de.lannedor.picdumps.data.Picdump picdump$$1, android.os.Parcel parcel$$1, int flags) {
    // writeSerializable accepts a null date, and readSerializable returns it as null.
    parcel$$1.writeSerializable(picdump$$1.date);
    parcel$$1.writeString(picdump$$1.picdumpUrl);
    parcel$$1.writeString(picdump$$1.provider);
    parcel$$1.writeString(picdump$$1.name);
    parcel$$1.writeString(picdump$$1.id);
    // -1 for a null list. This can never clash with a real size, because sizes are never negative.
    if (picdump$$1.pics == null) {
      parcel$$1.writeInt(-1);
    } else {
      parcel$$1.writeInt(picdump$$1.pics.size());
      java.util.Iterator<de.lannedor.picdumps.data.PicdumpUrl> iter$$0 = picdump$$1.pics.iterator();
      while (iter$$0.hasNext()) {
        de.lannedor.picdumps.data.PicdumpUrl object$$0 = iter$$0.next();
        if (object$$0 == null) {
          parcel$$1.writeInt(-1);
        } else {
          parcel$$1.writeInt(1);
          writePicdumpUrl(object$$0, parcel$$1, flags);
        }
      }
    }
  }

  private void writePicdumpUrl(de.lannedor.picdumps.data.PicdumpUrl picdumpUrl$$0, android.os.Parcel parcel$$2, int flags) {
    parcel$$2.writeString(picdumpUrl$$0.text);
    parcel$$2.writeString(picdumpUrl$$0.url);
  }

  @Override
  public de.lannedor.picdumps.data.Picdump getParcel() {
    return picdump$$0;
  }

  /**
   * Android looks up this public static field by the name CREATOR to rebuild instances and arrays.
   */
  public static final android.os.Parcelable.Creator<Picdump$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Picdump$$Parcelable>() {
    public Picdump$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new Picdump$$Parcelable(parcel$$3);
    }

    public Picdump$$Parcelable[] newArray(int size) {
      return new Picdump$$Parcelable[size];
    }
  };

}
