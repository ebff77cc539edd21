/*
 * Returns a DetectorComponent from a ComponentFactory that is created once with argument 2 and
 * then kept in the static instance field, so all calls share it. Each call builds fresh
 * DetectorOptions and passes them to the factory's create.
 */
package app.protobuf;

import app.modules.ComponentFactory;

public abstract class FirelogRegistry {
    public static ComponentFactory instance;

    public static synchronized DetectorComponent getInstance() {
        // Bit mask of the required options that are set; both always are here
        byte setProperties = (byte) ((byte) 1 | 2);
        if (setProperties == 3) {
            DetectorOptions options = new DetectorOptions();
            DetectorComponent component;
            synchronized (FirelogRegistry.class) {
                if (instance == null) {
                    instance = new ComponentFactory(2);
                }
                component = (DetectorComponent) instance.create(options);
            }
            return component;
        }
        // Names each missing property; for a mask of 1 the message would end in "
        // firelogEventType".
        StringBuilder builder = new StringBuilder();
        if ((setProperties & 1) == 0) {
            builder.append(" enableFirelog");
        }
        if ((setProperties & 2) == 0) {
            builder.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
    }
}
