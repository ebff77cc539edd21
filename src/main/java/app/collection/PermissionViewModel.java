/*
 * A Printer that writes each line to the Android log at warning level (priority 5), under a tag
 * built from "ThreadMonitor". A null line is written as the text "null". Both switch branches do
 * the same thing, so type does not change the output.
 */
package app.collection;

import android.util.Log;
import android.util.Printer;

public final class PermissionViewModel implements Printer {

    public final int type;

    public PermissionViewModel(int i) {
        this.type = i;
    }

    @Override // android.util.Printer
    public final void println(String str) {
        switch (this.type) {
            case 0:
                String str2 = LogConfig.tag;
                String tag = TaskUtils.buildTag("ThreadMonitor");
                if (str == null || (str2 = str.toString()) == null) {
                    str2 = "null";
                }
                Log.println(5, tag, str2);
                return;
            default:
                String str3 = LogConfig.tag;
                String tag2 = TaskUtils.buildTag("ThreadMonitor");
                if (str == null || (str3 = str.toString()) == null) {
                    str3 = "null";
                }
                Log.println(5, tag2, str3);
                return;
        }
    }
}
