/*
 * Writes a Parcel as a run of fields, each led by a size int and an id int, and reads those fields
 * back. writeField reserves the header for a new field, and the next writeField or closeField
 * fills in the size once the field's data is written. findField reads headers starting at
 * readCursor and jumps over each field by its size until it finds the wanted id or reaches
 * endPosition. duplicate makes a nested adapter over part of the same parcel and shares the method
 * and class maps.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelAdapter extends ParcelWriterBase {
    public final Parcel parcel;
    public final SparseIntArray positionMap = new SparseIntArray();

    public int currentField = -1;
    public int readCursor = 0;
    public int nextFieldId = -1;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;

    /**
     * Reads from the parcel's current position up to its data size, with empty lookup maps.
     */
    public ParcelAdapter(Parcel in) {
        this(in, in.dataPosition(), in.dataSize(), "",
             new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelAdapter(Parcel in,
                         int start, int end, String prefix,
                         ArrayMap<String, Method> writeMethods,
                         ArrayMap<String, Method> readMethods,
                         ArrayMap<String, Class> classes) {
        super(writeMethods, readMethods, classes);
        this.parcel = in;
        this.startPosition = start;
        this.endPosition = end;
        this.readCursor = this.startPosition;
        this.prefix = prefix;
    }

    @Override
    public void closeField() {
        if (currentField >= 0) {
            // The stored size counts the 8 header bytes too: a header at 100 followed by 12 bytes
            // of data ends at 120, so the size is 20 and a reader moving by it lands on the next
            // header.
            int pos = positionMap.get(currentField);
            int end = parcel.dataPosition();
            parcel.setDataPosition(pos);
            parcel.writeInt(end - pos);
            parcel.setDataPosition(end);
        }
    }

    @Override
    public void writeField(int id) {
        closeField();
        currentField = id;
        // Remembers where the size slot is so closeField can patch it once the field's length is
        // known.
        positionMap.put(id, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(id);
    }

    @Override
    public boolean findField(int toFind) {
        while (readCursor < endPosition) {
            if (nextFieldId == toFind) return true;
            // Compares the ids as decimal strings and stops at the first one that sorts after the
            // wanted id, so "9" counts as after "10".
            if (String.valueOf(nextFieldId).compareTo(String.valueOf(toFind)) > 0) return false;

            // Skip to next field
            parcel.setDataPosition(readCursor);
            int size = parcel.readInt();
            nextFieldId = parcel.readInt();

            // After this step readCursor points past the field it just read, which is the end of
            // the field that may be returned.
            readCursor += size;
        }

        return nextFieldId == toFind;
    }

    @Override
    public ParcelWriterBase duplicate() {
        // A child made before any read covers everything up to endPosition. After findField it
        // ends at readCursor, the end of the found field.
        return new ParcelAdapter(parcel, parcel.dataPosition(),
                readCursor == startPosition ? endPosition : readCursor,
                prefix + "  ",
                writeMethods, readMethods, classes);
    }


    @Override
    public String readString() {
        return parcel.readString();
    }
}
