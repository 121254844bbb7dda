package app.util;

import android.content.Intent;
import android.net.Uri;

import com.nortetra.talkit.MainActivity;

public final class PackageUtils {

    /** Opens the app store's page of a package, for the user to install it. */
    public static void openPackage(MainActivity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.showToast(e.getMessage());
        }
    }
}
