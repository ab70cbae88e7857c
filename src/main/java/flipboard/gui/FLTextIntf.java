/*
 * FLTextView implements it by converting the size to pixels through the display metrics.
 */
package flipboard.gui;

/**
 * Text views of the app that take a text size with an explicit unit.
 */
public interface FLTextIntf {
    void setTextSizeWithUnit(int unit, int size);
}
