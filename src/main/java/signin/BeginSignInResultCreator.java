/*
 * Rebuilds a BeginSignInResult from a SafeParcel-encoded parcel. It reads field 1 as a
 * PendingIntent and skips every other field id, so extra fields from the sender do not stop the
 * read.
 */
package signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 1 is absent, and the result is then built with a null intent.
        PendingIntent pendingintent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                pendingintent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }

        // Fails if the read position did not stop exactly at the end offset taken from the object
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BeginSignInResult(pendingintent);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BeginSignInResult[i];
    }
}
