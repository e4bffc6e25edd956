/*
 * Looks up the meta-data bundle declared for the activity whose class matches the given context
 * and passes it, with the app's resources, to the private constructor, which logs a fixed message.
 */
package fr.dalrolix.lec;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.hypertrack.hyperlog.HyperLog;

class CorrelyceLauncherMetadata {

    private static final String TAG = "LauncherMetadata";

    private CorrelyceLauncherMetadata(Bundle bundle, Resources resources) {
        HyperLog.i(TAG, "Paramètres spécifiques Correlyce");
    }

    public static CorrelyceLauncherMetadata parse(Context context) {
        Resources resources = context.getResources();
        Bundle bundle;
        // The component is built from context.getClass(), so the lookup succeeds when the context
        // is an activity declared in the manifest; otherwise NameNotFoundException leaves the
        // bundle null.
        try {
            bundle = context.getPackageManager().getActivityInfo(
                    new ComponentName(context,context.getClass()), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            bundle = null;
        }
        // Both a missing activity and an activity with no meta-data end up as an empty Bundle, so
        // the constructor never receives null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        return new CorrelyceLauncherMetadata(bundle, resources);
    }


}
