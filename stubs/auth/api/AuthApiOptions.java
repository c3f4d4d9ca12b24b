// Stand-in for firebase-auth's internal base class of its API options (the options that the
// Firebase Auth client API takes: an API key and whether the dynamite module is used), which
// firebase-auth keeps non-public and no Maven repository here serves. ApiKey extends it and reads
// only the flag.
package auth.api;

public abstract class AuthApiOptions {
    boolean enabled;
}
