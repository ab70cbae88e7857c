/*
 * A three-part callback: a sender passes itself, a message and extra data to onFlipEvent.
 */
package flipboard.toolbox;

/**
 * Receives events posted by a sender (for example flip events from FlipUtil).
 */
public interface Observer<S, M, T> {
    void onFlipEvent(S sender, M message, T meta);
}
