/*
 * Rebuilds a SignInCredential from a SafeParcel-encoded parcel. The loop reads field headers until
 * it reaches the end offset given by the object header, and it dispatches on the field id. Ids 1
 * to 4, 6 and 7 are read as strings, id 5 is read as a Uri, and any other id is skipped. The seven
 * values are then passed to the constructor in field-id order.
 */
package signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Locals are named after their SafeParcel field ids.
        String field1 = null;
        // A field missing from the parcel keeps its null here and reaches the constructor as null.
        String field2 = null;
        String field3 = null;
        String field4 = null;
        Uri uri = null;
        String field6 = null;
        String field7 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // If an id appears twice, the later value overwrites the earlier one.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    field1 = SafeParcelReader.createString(parcel, header);
                    break;

                case 2:
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;

                case 3:
                    field3 = SafeParcelReader.createString(parcel, header);
                    break;

                case 4:
                    field4 = SafeParcelReader.createString(parcel, header);
                    break;

                case 5:
                    uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;

                case 6:
                    field6 = SafeParcelReader.createString(parcel, header);
                    break;

                case 7:
                    field7 = SafeParcelReader.createString(parcel, header);
                    break;

                default:
                    // skipUnknownField uses the header to step past the field's payload, so the
                    // next readHeader starts at the following field.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the read position did not stop exactly at the end offset from the object
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order has to match the constructor's parameter order. Swapping two of the
        // string fields would still compile, but it would silently mix up their values.
        return new SignInCredential(field1, field2, field3, field4, uri, field6, field7);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInCredential[i];
    }
}
