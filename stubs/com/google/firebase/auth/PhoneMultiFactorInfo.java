// Stand-in for com.google.firebase.auth.PhoneMultiFactorInfo from firebase-auth, which no Maven
// repository here serves. Only the constructor that app.model.PhoneMultiFactorInfoCreator calls
// (SafeParcel fields 1 to 4 in order) is here; it keeps the values it is given.
package com.google.firebase.auth;

public class PhoneMultiFactorInfo {
    private final String uid;
    private final String displayName;
    private final long enrollmentTimestamp;
    private final String phoneNumber;

    public PhoneMultiFactorInfo(String uid, String displayName, long enrollmentTimestamp,
            String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
        this.phoneNumber = phoneNumber;
    }
}
