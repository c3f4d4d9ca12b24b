package auth.token;

public final class AuthUser {

  /**
   * Shared signed-out value; equals also matches any other AuthUser with a null uid.
   */
  public static final AuthUser NO_USER = new AuthUser(null);

  /** The uid for a logged-in user. A null uid indicates that the AuthUser is unauthenticated. */
  private final String uid;

  public AuthUser(String uid) {
    this.uid = uid;
  }

  /** Returns a human-readable representation of this AuthUser instance. */
  @Override
  public String toString() {
      return "User(uid:" + uid + ")";
  }

  public String getUid() {
    return this.uid;
  }

  @Override
  public int hashCode() {
    if (uid != null) {
      return uid.hashCode();
    }

    // A null uid hashes to 0, consistent with equals treating two null uids as equal.
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null) {
      return false;
    }

    // Exact class match, so only AuthUser instances compare equal.
    if (AuthUser.class != other.getClass()) {
      return false;
    }

    AuthUser otherUser = (AuthUser) other;

    return this.uid != null ? this.uid.equals(otherUser.uid) : otherUser.uid == null;
  }

  public boolean isSignedIn() {
    return uid != null;
  }
}
