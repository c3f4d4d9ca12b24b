package results;

/**
 * Result of the auth token request (CreateAuthTokenTask), with the token on success.
 */
public class AuthTokenResult extends SetupResult {
    private final String token;

    public AuthTokenResult(boolean success, String token, String message) {
        super(success, message);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
