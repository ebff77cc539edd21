/*
 * Stand-in, under the name the app imports, for the Task that Play services' module install
 * client answers with (com.google.android.gms.tasks.Task, whose stand-in this extends); it is
 * completed by setResult or setException.
 */
package tasks;

import com.google.android.gms.tasks.Task;

public final class ServiceTask<TResult> extends Task<TResult> {
    public ServiceTask() {
    }
}
