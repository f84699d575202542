/*
 * Helpers for other packages: build or start an intent to a package's store page, and check
 * whether a package is installed.
 */
package tic.tac.toe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtil {
    /**
     * The market page of the package, startable from a non-activity context.
     */
    public static Intent getMarketIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because starting an activity from a context that is not an activity requires a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; the info itself is dropped.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMarket(Context context, String packageName) {
        context.startActivity(getMarketIntent(context, packageName));
    }
}
