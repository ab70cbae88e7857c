/*
 * Pages are adapter objects filed by position, and their views are found among this layout's
 * children through isViewFromObject; every page stays a stacked child placed only by translationX
 * in layoutPages. A flip sets currentItem at once, then animates a pixel offset back to zero, so
 * the old page slides out as the new one slides in, and the animator's end callback repopulates
 * and reports the finished flip. Touch goes from onInterceptTouchEvent or onTouchEvent through
 * startDrag and drag to release, which either calls flipTo or snaps the pages back. Pages are
 * created only in populate; populate, setAdapter and dataChanged destroy them, each inside an
 * adapter startUpdate/finishUpdate pair.
 */
package flipboard.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipUtil;

/**
 * The app's pager: shows an adapter's pages one at a time and flips between them with a
 * horizontal swipe (or {@link #setCurrentItem}), sliding the next page in. Pages within
 * offscreenPageLimit of the current one are kept. Past the first (last) page, a swipe pulls in the
 * over-flip start (end) page and reports its progress. Flip starts and ends are announced through
 * {@link FlipUtil}, and page views implementing {@link FLViewIntf} are told when they are shown.
 */
public class FlipView extends FrameLayout implements ViewPagerInterface {
    /**
     * IDLE at rest, DRAGGING from the start of a drag and through a snap-back, ANIMATING while a
     * flipTo animation runs.
     */
    public enum FlipState { IDLE, DRAGGING, ANIMATING }

    public interface OnFlipStateChangeListener {
        void onFlipStateChanged(FlipState state);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }

    public interface OnOverFlipListener {
        /** progress: how far past the edge the page is pulled, as a share of the width. */
        void onOverFlipProgress(float progress);

        void onOverFlipRelease(float progress);
    }

    private static final int DURATION = 300;
    /** A swipe faster than this (px per ms) flips even when short. */
    private static final float FLING_SPEED = 0.5f;

    private PagerAdapter adapter;
    /** Adapter objects of the pages that exist, by position. */
    private final SparseArray<Object> pages = new SparseArray<>();
    /**
     * offscreenPageLimit is never below 1, so the neighbours on both sides exist whenever the
     * adapter has them.
     */
    private int currentItem, offscreenPageLimit = 1;
    /** The page being flipped away from while a flip animates, else -1. */
    private int animFrom = -1;
    private FlipState state = FlipState.IDLE;
    private OnPageChangeListener pageChangeListener;
    private OnFlipStateChangeListener flipStateListener;
    private View overFlipStart, overFlipEnd;
    private OnOverFlipListener overFlipListener;
    private ValueAnimator animator;
    private float downX, downY;
    /**
     * Taken at ACTION_DOWN; dx and the release speed are measured from them, so the speed is an
     * average over the whole gesture.
     */
    private long downTime;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Registered only while an adapter is set, so dataChanged can rely on adapter being non-null.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter newAdapter) {
        // Ending a running flip first lets its end callback repopulate and report with the old
        // adapter, before that adapter's pages are destroyed.
        if (animator != null) animator.end();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (int i = 0; i < pages.size(); i++) adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            adapter.finishUpdate(this);
        }
        pages.clear();
        adapter = newAdapter;
        // A new adapter always starts at its first page.
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public View getCurrentView() {
        return pageView(pages.get(currentItem));
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        // Example: a limit of 2 around item 5 keeps items 3 to 7; 0 or a negative limit becomes 1.
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnFlipStateChangeListener(OnFlipStateChangeListener listener) {
        flipStateListener = listener;
    }

    /** The colour shown where no page covers the view. */
    public void setFallbackBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setOverFlipStartPage(View page, OnOverFlipListener listener) {
        overFlipStart = replaceChild(overFlipStart, page);
        // The listener is replaced together with the start page, even by null; the end page has no
        // listener, so only the start edge reports progress.
        overFlipListener = listener;
    }

    public void setOverFlipEndPage(View page) {
        overFlipEnd = replaceChild(overFlipEnd, page);
    }

    private View replaceChild(View old, View page) {
        if (old != null) removeView(old);
        if (page != null) addView(page);
        layoutPages(0);
        return page;
    }

    @Override
    public void setCurrentItem(int item, boolean animate) {
        int count = adapter == null ? 0 : adapter.getCount();
        // Example: with 5 pages, 9 becomes 4 and -2 becomes 0; with no pages anything becomes 0.
        // The same item does nothing and fires no callbacks.
        item = Math.max(0, Math.min(item, count - 1));
        if (item != currentItem) flipTo(item, animate, 0);
    }

    /** Flips to item; dragOffset is how far the current page is already pulled. */
    private void flipTo(int item, boolean animate, float dragOffset) {
        // A flip still running is finished first, so its end callback runs populate and finishFlip
        // for the previous target before currentItem moves.
        if (animator != null) animator.end();
        int from = currentItem;
        currentItem = item;
        // A drag has already announced the start in startDrag, so a flip released from a drag does
        // not announce it twice.
        if (state != FlipState.DRAGGING) FlipUtil.announce(this, true, item);
        // Without animation, or before the view has a width to slide across, the flip completes at
        // once and still reports the page change.
        if (!animate || getWidth() == 0) {
            populate();
            finishFlip(true);
            return;
        }
        // animFrom keeps the old page alive in populate and lets layoutPages place it right beside
        // the new one.
        animFrom = from;
        setState(FlipState.ANIMATING);
        populate();
        // The start offset leaves both pages where they are. Example: width 1000, flipping from 2
        // to 3 after a drag of -400: start is 600, so page 3 sits at 600 and page 2 at -400, just
        // where the drag left them; they then slide to 0 and -1000.
        animateOffset(dragOffset + Integer.signum(item - from) * getWidth(), true);
    }

    private void animateOffset(float start, final boolean flipped) {
        // flipped only decides whether finishFlip reports a page change. A snap-back from release
        // calls this without changing state, so the state stays DRAGGING until the animation ends.
        animator = ValueAnimator.ofFloat(start, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                layoutPages((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Clearing animFrom before populate lets the page flipped from be destroyed if it
                // is outside the limit, and lets populate tell the page flipped to.
                animator = null;
                animFrom = -1;
                populate();
                finishFlip(flipped);
            }
        });
        animator.start();
    }

    private void finishFlip(boolean flipped) {
        setState(FlipState.IDLE);
        FlipUtil.announce(this, false, currentItem);
        if (flipped && pageChangeListener != null) pageChangeListener.onPageChanged(currentItem);
    }

    private void setState(FlipState newState) {
        // Setting the same state again is silent, so the listener hears only real transitions.
        if (newState == state) return;
        state = newState;
        if (flipStateListener != null) flipStateListener.onFlipStateChanged(newState);
    }

    private void dataChanged() {
        // The clone is read while pages is rebuilt from it.
        SparseArray<Object> old = pages.clone();
        pages.clear();
        adapter.startUpdate(this);
        for (int i = 0; i < old.size(); i++) {
            int pos = adapter.getItemPosition(old.valueAt(i));
            if (pos == PagerAdapter.POSITION_UNCHANGED) pos = old.keyAt(i);
            // Example: pages at 3 and 4, where 3 is unchanged and 4 now reports 3: keys are
            // visited in ascending order, so 3 keeps its slot and the page from 4 is destroyed
            // under its old position.
            if (pos == PagerAdapter.POSITION_NONE || pages.get(pos) != null) adapter.destroyItem(this, old.keyAt(i), old.valueAt(i));
            else pages.put(pos, old.valueAt(i));
        }
        adapter.finishUpdate(this);
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        populate();
    }

    /** Creates the pages near the current one, and drops the others (but the one flipped from). */
    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        adapter.startUpdate(this);
        // Walks backwards because removeAt shifts later entries down. Example: current 5, limit 1,
        // animFrom 2: pages 2, 4, 5 and 6 stay, page 3 is destroyed, and any page at or past the
        // count goes too.
        for (int i = pages.size() - 1; i >= 0; i--) {
            int pos = pages.keyAt(i);
            if (pos >= count || pos != animFrom && Math.abs(pos - currentItem) > offscreenPageLimit) {
                adapter.destroyItem(this, pos, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        // Creates only the missing pages of the window, clamped to 0..count-1; with no pages the
        // range is empty.
        for (int pos = Math.max(0, currentItem - offscreenPageLimit); pos <= Math.min(count - 1, currentItem + offscreenPageLimit); pos++) {
            if (pages.get(pos) == null) pages.put(pos, adapter.instantiateItem(this, pos));
        }
        adapter.finishUpdate(this);
        layoutPages(0);
        for (int i = 0; i < pages.size(); i++) {
            View v = pageView(pages.valueAt(i));
            boolean current = pages.keyAt(i) == currentItem;
            // An animated flip tells the other pages at its start and the page flipped to at its
            // end, once each.
            if (state == FlipState.ANIMATING && current == (animFrom >= 0)) continue;
            // Only the current page is told it is visible; the position passed is relative to it,
            // e.g. -1 for the page before.
            if (v != null) notifyFlipState(v, current, pages.keyAt(i) - currentItem);
        }
    }

    private static void notifyFlipState(View v, boolean visible, int position) {
        // A view that is both FLViewIntf and a ViewGroup is told, and so is every descendant, so
        // nested views of a page learn it too.
        if (v instanceof FLViewIntf) ((FLViewIntf) v).onFlipStateChanged(visible, position);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) notifyFlipState(((ViewGroup) v).getChildAt(i), visible, position);
        }
    }

    private View pageView(Object page) {
        // Linear scan over all children, over-flip pages included; a null page yields null without
        // asking the adapter.
        for (int i = 0; page != null && i < getChildCount(); i++) {
            if (adapter.isViewFromObject(getChildAt(i), page)) return getChildAt(i);
        }
        return null;
    }

    /** Places the pages side by side around the current one, shifted by offset pixels. */
    private void layoutPages(float offset) {
        int w = getWidth();
        for (int i = 0; i < pages.size(); i++) {
            int pos = pages.keyAt(i);
            View v = pageView(pages.valueAt(i));
            if (v == null) continue;
            // The page flipped from slides next to the current one, however far away it is.
            int slot = pos == animFrom ? currentItem + Integer.signum(animFrom - currentItem) : pos;
            // Example: width 1000, current 3, offset -250: page 3 at -250, page 4 at 750, page 2
            // at -1250.
            float x = (slot - currentItem) * w + offset;
            v.setTranslationX(x);
            // The current page is always visible; another page only while less than a width away,
            // and during an animated flip only the page flipped from, so the pages between them on
            // a far jump stay hidden.
            v.setVisibility(pos == currentItem || Math.abs(x) < w && (animFrom < 0 || pos == animFrom) ? VISIBLE : INVISIBLE);
        }
        int count = adapter == null ? 0 : adapter.getCount();
        // The start over-flip page waits one width to the left and shows only when the first page
        // is pulled right outside a flip animation; the end page mirrors it on the last page, and
        // also with no pages, since count - 1 is then -1.
        placeOverFlip(overFlipStart, -w + offset, currentItem == 0 && offset > 0 && animFrom < 0);
        placeOverFlip(overFlipEnd, w + offset, currentItem >= count - 1 && offset < 0 && animFrom < 0);
    }

    private static void placeOverFlip(View page, float x, boolean shown) {
        if (page == null) return;
        page.setTranslationX(x);
        page.setVisibility(shown ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Translations are multiples of the width, so a new width needs a fresh layout.
        layoutPages(0);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        int count = adapter == null ? 0 : adapter.getCount();
        // A negative direction asks about earlier pages, a positive one about later pages; an
        // over-flip page counts as room to scroll at its edge.
        return direction < 0 ? currentItem > 0 || overFlipStart != null : currentItem < count - 1 || overFlipEnd != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || adapter == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downTime = ev.getEventTime();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // Intercepts only when horizontal motion beyond the touch slop outweighs vertical
            // motion, leaving vertical gestures to the children; until then the children get the
            // events.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || adapter == null) return false;
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // Here the slop alone starts a drag, without the vertical check.
                if (!dragging && Math.abs(dx) > touchSlop) startDrag();
                if (dragging) drag(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Speed is px per ms, with the duration floored at 1 ms against division by zero.
                // Example: dx -200 after 250 ms gives -0.8, faster than FLING_SPEED.
                if (dragging) release(dx, dx / Math.max(1, ev.getEventTime() - downTime));
                dragging = false;
                break;
        }
        // Returning true claims the whole gesture from ACTION_DOWN on, even where no child took
        // it.
        return true;
    }

    private void startDrag() {
        // Touching during a flip finishes it at once, so the drag starts from a laid-out current
        // page.
        if (animator != null) animator.end();
        dragging = true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setState(FlipState.DRAGGING);
        FlipUtil.announce(this, true, currentItem);
    }

    private boolean pastEdge(float dx) {
        // A positive dx pulls toward the previous page, so only the first page is past that edge;
        // zero or negative checks the last page.
        return dx > 0 ? currentItem == 0 : currentItem >= adapter.getCount() - 1;
    }

    private void drag(float dx) {
        if (pastEdge(dx)) {
            View page = dx > 0 ? overFlipStart : overFlipEnd;
            // Example: width 1000 and dx 300 report 0.3.
            if (dx > 0 && overFlipListener != null) overFlipListener.onOverFlipProgress(dx / Math.max(1, getWidth()));
            // Without an over-flip page the pull only gives a little.
            dx = page == null ? dx / 4 : dx;
        }
        // Example of the resistance: a 300 px pull with no over-flip page moves the pages 75 px.
        layoutPages(dx);
    }

    private void release(float dx, float speed) {
        float w = Math.max(1, getWidth());
        // Example: width 900 needs a pull over 300 px, so -350 flips; -100 after 150 ms is 0.67 px
        // per ms and flips as well.
        boolean flip = Math.abs(dx) > w / 3 || Math.abs(speed) > FLING_SPEED;
        if (flip && !pastEdge(dx)) {
            // A negative dx (swipe left) goes to currentItem + 1; passing dx starts the animation
            // from where the finger left the pages.
            flipTo(currentItem - (int) Math.signum(dx), true, dx);
            return;
        }
        // Otherwise the pages snap back; past the start edge the listener first gets the release
        // progress.
        if (pastEdge(dx) && dx > 0 && overFlipListener != null) overFlipListener.onOverFlipRelease(dx / w);
        // The same quarter as in drag, so the snap-back starts where the pages were shown.
        if (pastEdge(dx) && (dx > 0 ? overFlipStart : overFlipEnd) == null) dx /= 4;
        animateOffset(dx, false);
    }

    /** Grows the view out of rect (relative to the parent) after delay ms. */
    public void expandFrom(Rect rect, long delay) {
        View parent = (View) getParent();
        // Before this view is laid out, the parent's size is used instead.
        float w = getWidth() > 0 ? getWidth() : parent != null ? parent.getWidth() : 0;
        float h = getHeight() > 0 ? getHeight() : parent != null ? parent.getHeight() : 0;
        // With no size or an empty rect the view starts at full size and without translation, so
        // nothing visibly moves.
        boolean scaled = w > 0 && h > 0 && !rect.isEmpty();
        animate().cancel();
        // With the pivot at the top-left corner, scaling keeps that corner fixed and the
        // translation alone moves it onto the rect's corner. Example: width 1080 and a rect 270
        // wide give scaleX 0.25.
        setPivotX(0);
        setPivotY(0);
        setScaleX(scaled ? rect.width() / w : 1);
        setScaleY(scaled ? rect.height() / h : 1);
        setTranslationX(scaled ? rect.left - getLeft() : 0);
        setTranslationY(scaled ? rect.top - getTop() : 0);
        animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setStartDelay(delay).setDuration(DURATION).start();
    }

    /** Shrinks the view into rect (relative to the parent) after delay ms. */
    public void collapseTo(Rect rect, long delay) {
        // Without a size or with an empty rect nothing animates and the view keeps its current
        // state.
        if (getWidth() == 0 || getHeight() == 0 || rect.isEmpty()) return;
        setPivotX(0);
        setPivotY(0);
        animate().scaleX(rect.width() / (float) getWidth()).scaleY(rect.height() / (float) getHeight())
                .translationX(rect.left - getLeft()).translationY(rect.top - getTop()).setStartDelay(delay).setDuration(DURATION).start();
    }
}
