package mlkit.runtime;

/**
 * A component of the ML Kit runtime that the component container resolves by this type; a
 * ComponentHolder keeps the provider of one.
 */
public interface RuntimeComponent {
}
