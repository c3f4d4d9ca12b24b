/*
 * Names the service package and builds a binding URI using that package as scheme.
 */
package mdm;

import android.net.Uri;

abstract class MdmServiceInfo {

    public static Uri getServiceUri() {
        return Uri.fromParts(getPackageName(), "", null);
    }

    public static String getPackageName() {
        return "com.mcafee.mdm";
    }
}
