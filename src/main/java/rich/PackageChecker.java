/*
 * Checks whether WeChat's package is installed in two ways: by asking the package manager for that
 * one package, or by scanning every installed package for its name.
 */
package rich;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageChecker {

    public static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * Asks the package manager for WeChat's package directly.
     */
    public static boolean isWxInstalled(Context context) {
        try {
            // An absent package throws NameNotFoundException, which is turned into false.
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks for WeChat in the list of installed packages.
     */
    public static boolean isWxAppInstalled(Context context) {
        // Builds the full installed-package list and returns on the first name match; a null list
        // counts as not installed.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (WX_PACKAGE.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
