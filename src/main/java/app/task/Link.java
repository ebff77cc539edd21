package app.task;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A single field holds either a control or an action, and another holds the link. Callers must
 * read the same type they stored.
 */
public final class Link {
    public volatile Function value;

    public volatile Object next;

    public final Function1 getControl() {
        return (Function1)value;
    }

    public final Function0 getAction() {
        return (Function0)value;
    }

    public final Link getNext() {
        return (Link)next;
    }

    public final Link getPrevious() {
        return (Link)next;
    }

    public final void setControl(Function1 control) {
        value = control;
    }

    public final void setAction(Function0 action) {
        value = action;
    }

    public final void setNext(Link next) {
        this.next = next;
    }

    public final void setPrevious(Link previous) {
        this.next = previous;
    }

    // The same two fields under the names that the link pools of TaskUtils use: a consumer is a
    // control, and each pool chains its free links through next.

    public final void setConsumer(Function1 consumer) {
        value = consumer;
    }

    public final Link getConsumerNext() {
        return (Link)next;
    }

    public final void setConsumerNext(Link next) {
        this.next = next;
    }

    public final Link getActionNext() {
        return (Link)next;
    }

    public final void setActionNext(Link next) {
        this.next = next;
    }
}
