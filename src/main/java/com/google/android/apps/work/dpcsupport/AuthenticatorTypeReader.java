/*
 * Builds a map from account type to the package whose authenticator service declares it.
 * getAuthenticatorTypes queries services for the authenticator intent and opens each one's
 * authenticator metadata XML. findAccountType walks that XML to the first account-authenticator
 * element, whose accountType attribute readStringAttribute resolves against that package's
 * resources.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Class for producing the mapping of account types to authenticator packageNames. */
public class AuthenticatorTypeReader {

  private static final String TAG = "dpcsupport";

  /**
   * Reads one attribute; only string-typed values are returned, and any other type or an absent
   * attribute gives null.
   */
  private static String readStringAttribute(Resources resources, AttributeSet attributeSet, int id) {
    TypedArray typedArray = resources.obtainAttributes(attributeSet, new int[] {id});
    try {
      CharSequence value = null;
      TypedValue typedValue = typedArray.peekValue(0);
      if (typedValue != null && typedValue.type == TypedValue.TYPE_STRING) {
        int ref = typedValue.resourceId;
        // A nonzero resourceId means the value came from a string resource, so it is looked up in
        // the given resources; otherwise the inline string is used.
        if (ref != 0) {
          value = resources.getString(ref);
        } else {
          value = typedValue.string;
        }
      }
      return value != null ? value.toString() : null;
    } finally {
      // The TypedArray is recycled in finally so it is released even when the lookup throws.
      typedArray.recycle();
    }
  }

  private static String findAccountType(
      PackageManager packageManager, XmlResourceParser parser, String packageName)
      throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
    // Only the first account-authenticator start tag is read; a document without one yields null.
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      if (parser.getEventType() == XmlPullParser.START_TAG
          && parser.getName().equals("account-authenticator")) {
        // The authenticator's own package resources are needed because its attribute values can
        // refer to its resources.
        Resources resources = packageManager.getResourcesForApplication(packageName);
        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        return readStringAttribute(resources, attributeSet, android.R.attr.accountType);
      }
    }
    return null;
  }

  public Map<String, String> getAuthenticatorTypes(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
    List<ResolveInfo> resolveInfos =
        packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
    if (resolveInfos == null) {
      Log.e(TAG, "Unable to query authenticator types");
      return Collections.emptyMap();
    }
    Map<String, String> result = new HashMap<>();
    for (ResolveInfo resolveInfo : resolveInfos) {
      XmlResourceParser parser =
          resolveInfo.serviceInfo.loadXmlMetaData(
              packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME);
      if (parser != null) {
        try {
          String packageName = resolveInfo.serviceInfo.packageName;
          String accountType = findAccountType(packageManager, parser, packageName);
          // A later service declaring the same account type replaces the earlier package in the
          // map.
          result.put(accountType, packageName);
        } catch (IOException | XmlPullParserException e) {
          Log.e(TAG, "Unable to parse authenticator type", e);
        } catch (PackageManager.NameNotFoundException e) {
          Log.e(TAG, "Application does not exist", e);
        }
      }
    }
    return result;
  }
}
