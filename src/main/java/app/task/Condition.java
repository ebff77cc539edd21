/*
 * A yes-or-no check with no arguments, answered by test.
 */
package app.task;

public interface Condition {

    boolean test();
}
