/*
 * Rebuilds a CloudMessage from a SafeParcel-encoded Parcel for the Parcelable framework; newArray
 * supplies the typed array the framework asks for.
 */
package app.messaging;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CloudMessageCreator
        implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int position = SafeParcelReader.validateObjectHeader(in);
        Intent intent = null;
        // Reads field headers up to the end position taken from the object header. Field 1 becomes
        // the Intent and any other id is skipped, so a parcel without field 1 yields a message
        // with a null intent.
        while (in.dataPosition() < position) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
                case 1:
                    intent = (Intent) SafeParcelReader.createParcelable(in, header, Intent.CREATOR);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, position);
        return new CloudMessage(intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CloudMessage[size];
    }
}
