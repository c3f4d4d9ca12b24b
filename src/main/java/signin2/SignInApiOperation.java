package signin2;

abstract class SignInApiOperation extends com.google.android.gms.common.api.internal.b_2
{

  public SignInApiOperation(com.google.android.gms.common.api.c_2 client)
  {
        super(e3.a_2.g, client);
  }

  @Override
  public void a(Object result)
  {
        // The result must be an n3.e_2, or the cast fails.
        super.g((n3.e_2)result);
  }
}
