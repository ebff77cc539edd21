/*
 * Keeps one static ThreadLocal, so each thread gets its own value under a key they all share.
 */
package app.task;

public abstract class ThreadLocalHolder {

    public static final ThreadLocal local = new ThreadLocal();
}
