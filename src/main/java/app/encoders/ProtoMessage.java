package app.encoders;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The protobuf property of a field: a FieldDescriptor holds it under ProtoMessage.class, and its
 * implementation app.util.ConfigArg carries the field's tag.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoMessage {
}
