/*
 * Base for sign-in API calls run through GoogleApiClient.execute, binding each operation to
 * Auth.GOOGLE_SIGN_IN_API.
 */
package signin2;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class SignInApiOperation extends BaseImplementation.ApiMethodImpl
{

  public SignInApiOperation(GoogleApiClient client)
  {
        super(Auth.GOOGLE_SIGN_IN_API, client);
  }

  @Override
  public void setResult(Object result)
  {
        // Casts to Result, so passing anything else throws ClassCastException.
        super.setResult((Result)result);
  }
}
