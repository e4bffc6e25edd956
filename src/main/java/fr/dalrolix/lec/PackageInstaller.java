/*
 * Tells a Capacitor bridge caller whether a named package is installed and enabled, as a JSObject
 * with one boolean under isPackageInstalled.
 */
package fr.dalrolix.lec;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;

public class PackageInstaller {

    public static JSObject isPackageInstalled(String packageName, Bridge bridge) {
        JSObject result = new JSObject();
        try {
            PackageManager packageManager = bridge.getContext().getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // An installed but disabled package yields false through info.enabled; a missing one
            // yields false through the catch.
            result.put("isPackageInstalled", info.enabled);
        } catch (PackageManager.NameNotFoundException e) {
            result.put("isPackageInstalled", false);
        }
        return result;
    }
}
