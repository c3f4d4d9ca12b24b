/*
 * Rebuilds a PhoneMultiFactorInfo from a safe-parcel encoded Parcel for Android's Parcelable
 * mechanism. createFromParcel reads the object header to learn where the object's data ends, then
 * reads fields by id until it reaches that position. newArray supplies typed arrays of the result.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;

public final class PhoneMultiFactorInfoCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel)
    {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        String field1 = null;
        String field2 = null;
        String field4 = null;
        long field3 = 0L;
        // Fields may arrive in any order. Ids 1, 2 and 4 are strings and id 3 is a long, and
        // unknown ids are skipped, so extra fields do not break reading. Any field that is absent
        // stays null or 0.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            final int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        }
                        else {
                            field4 = SafeParcelReader.createString(parcel, header);
                        }
                    }
                    else {
                        field3 = SafeParcelReader.readLong(parcel, header);
                    }
                }
                else {
                    field2 = SafeParcelReader.createString(parcel, header);
                }
            }
            else {
                field1 = SafeParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor arguments follow field ids 1 to 4 in order.
        return new PhoneMultiFactorInfo(field1, field2, field3, field4);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new PhoneMultiFactorInfo[size];
    }
}
