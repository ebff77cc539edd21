/*
 * Resolves an activity's declared parent class name from its manifest data, preferring the
 * parentActivityName attribute and falling back to the android.support.PARENT_ACTIVITY meta-data
 * entry; null means neither is present.
 */
package app.modules;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

public abstract class ParentActivityResolver {
    public static ComponentFactory componentFactory;

    public static String getParentActivityName(Activity activity) {
        try {
            ComponentName componentName = activity.getComponentName();
            PackageManager pm = activity.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, 269222528);
            String parentActivityName = activityInfo.parentActivityName;
            if (parentActivityName != null) {
                return parentActivityName;
            }
            BaseBundle metaData = activityInfo.metaData;
            if (metaData != null) {
                String string = metaData.getString("android.support.PARENT_ACTIVITY");
                if (string == null) {
                    return null;
                }
                // A leading dot is relative to the app package: ".Main" in package "com.example"
                // becomes "com.example.Main".
                if (string.charAt(0) == '.') {
                    string = activity.getPackageName() + string;
                }
                return string;
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
