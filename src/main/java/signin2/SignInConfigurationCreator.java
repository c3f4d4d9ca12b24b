/*
 * Rebuilds a SignInConfiguration from a SafeParcel-format parcel, reading field 2 as the account
 * name and field 5 as GoogleSignInOptions.
 */
package signin2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator
{

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String accountName = null;
    GoogleSignInOptions options = null;
    // validateObjectHeader returns the object's end position; fields are read until then, and
    // unknown ids are skipped so extra fields do not break parsing. A missing field stays null and
    // a repeated one keeps its last value.
    while (parcel.dataPosition() < end)
    {
        int header = SafeParcelReader.readHeader(parcel);
        int fieldId = SafeParcelReader.getFieldId(header);
        if (fieldId != 2)
        {
            if (fieldId != 5)
            {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            else
            {
              options = (GoogleSignInOptions)SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
            }
        }
        else
        {
            accountName = SafeParcelReader.createString(parcel, header);
        }
    }

    // Throws if reading did not stop exactly at the end position.
    SafeParcelReader.ensureAtEnd(parcel, end);

    return new SignInConfiguration(accountName, options);
  }

  @Override
  public final Object[] newArray(int n)
  {
    return new SignInConfiguration[n];
  }
}
