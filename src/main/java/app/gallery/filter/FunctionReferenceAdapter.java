/*
 * Calls a method chosen by name on the bound receiver through reflection, looking it up on the
 * first call and reusing it after that; the two-argument form drops the sender and passes only the
 * event's args.
 */
package app.gallery.filter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A bound one-argument function reference (receiver::name) used as an event handler: invoke calls
 * the named one-parameter method of the owner class on the bound receiver. As a two-argument
 * event handler (sender, args) it hands the method the event's args.
 */
public final class FunctionReferenceAdapter extends FunctionReferenceImpl implements Function1, Function2 {
    /**
     * Null until the first invoke, which fills it in; later calls skip the search.
     */
    private Method method;

    public FunctionReferenceAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object argument) {
        try {
            Method target = this.method;
            if (target == null) {
                target = findMethod(getName());
                this.method = target;
            }
            // The method's return value is dropped, and the call always answers Unit.
            target.invoke(this.receiver, argument);
            return Unit.INSTANCE;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the method's own unchecked exception;
            // checked causes are wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    @Override
    public Object invoke(Object sender, Object args) {
        return invoke(args);
    }

    private Method findMethod(String name) {
        // Searches from the receiver's runtime class upward; the first one-parameter method with
        // that name wins, whatever its parameter type.
        for (Class c = this.receiver.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1) {
                    // Allows private methods to be called.
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new IllegalStateException("No method " + name + " in " + this.receiver.getClass());
    }
}
