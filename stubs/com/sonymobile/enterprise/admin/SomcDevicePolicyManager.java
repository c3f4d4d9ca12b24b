// Stand-in for com.sonymobile.enterprise.admin.SomcDevicePolicyManager from the Sony Xperia
// Enterprise API, a vendor system service that no Maven artifact serves. Only the member
// EnterpriseFeatureSupport calls is here. Outside an Xperia device the service does not exist, so
// Context.getSystemService returns null for it and this class is never made.
package com.sonymobile.enterprise.admin;

import android.os.Bundle;

public abstract class SomcDevicePolicyManager {

    public abstract Bundle perform(String command, Bundle args);
}
