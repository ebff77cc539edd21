package result;

/**
 * What MutableRef.buildResult declares to return; that method always throws, so nothing is built.
 */
public final class ResultBuilder {
}
