/*
 * Single-method callback that hands one value to its receiver, as used by
 * FlipboardUtil.forParentOfType.
 */
package flipboard.util;

/** Receives one value. */
public interface Callback<T> {
    void call(T value);
}
