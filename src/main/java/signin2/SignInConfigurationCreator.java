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
    // end marks where this object's fields stop; reading continues until the parcel reaches it.
    int end = SafeParcelReader.J(parcel);
    String accountName = null;
    GoogleSignInOptions options = null;
    while (parcel.dataPosition() < end)
    {
        int header = SafeParcelReader.B(parcel);
        int fieldId = SafeParcelReader.u(header);
        // Field 2 is the account name and field 5 the options; any other field is skipped.
        if (fieldId != 2)
        {
            if (fieldId != 5)
            {
                SafeParcelReader.I(parcel, header);
            }
            else
            {
              options = (GoogleSignInOptions)SafeParcelReader.n(parcel, header, GoogleSignInOptions.CREATOR);
            }
        }
        else
        {
            accountName = SafeParcelReader.o(parcel, header);
        }
    }

    SafeParcelReader.t(parcel, end);

    // Fields missing from the parcel stay null.
    return new SignInConfiguration(accountName, options);
  }

  @Override
  public final Object[] newArray(int n)
  {
    // Typed array so Parcel can fill it with SignInConfiguration objects.
    return new SignInConfiguration[n];
  }
}
