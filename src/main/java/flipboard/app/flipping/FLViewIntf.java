package flipboard.app.flipping;

/** A view told by the FlipView when its page is shown or leaves the screen. */
public interface FLViewIntf {
    /** position: the page's distance from the shown page (0 = the shown page). */
    void onFlipStateChanged(boolean isVisible, int position);
}
