// Stand-in for com.sonymobile.enterprise.InstallObserver from the Sony Xperia Enterprise API, a
// vendor framework type that no Maven artifact serves. EnterpriseFeatureSupport only compares it
// with the parameter types of a method it finds by reflection, so it declares nothing.
package com.sonymobile.enterprise;

public interface InstallObserver {
}
