/*
 * Builds an analytics event from an action, a category and data keyed by CommonEventData. set
 * returns the event itself, so calls chain after create. submit records the event in a bounded
 * shared list and writes it to the debug log, and toString gives the logged form.
 */
package flipboard.toolbox.usage;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An analytics event: an action in a category plus data. Stand-in for the analytics service:
 * {@link #submit()} does not send anything; it logs the event and keeps the last
 * {@link #KEPT} submitted events in {@link #submitted}.
 */
public class UsageEvent {
    public enum EventAction { enter, exit, tap, long_click }

    public enum EventCategory { general, firstlaunch }

    public enum CommonEventData { type, section_id, nav_from, method, in_first_launch, existing_account, success }

    static final int KEPT = 100;
    /** The last submitted events, oldest first. */
    public static final List<UsageEvent> submitted = new ArrayList<>();

    public final EventAction action;
    public final EventCategory category;
    /**
     * An EnumMap, so data prints in the order the keys are declared, whatever order set was called
     * in.
     */
    public final Map<CommonEventData, Object> data = new EnumMap<>(CommonEventData.class);

    UsageEvent(EventAction action, EventCategory category) {
        this.action = action;
        this.category = category;
    }

    public static UsageEvent create(EventAction action, EventCategory category) {
        return new UsageEvent(action, category);
    }

    public UsageEvent set(CommonEventData key, Object value) {
        data.put(key, value);
        return this;
    }

    public void submit() {
        // Locked on the list itself so concurrent submits keep it at most KEPT long; code reading
        // submitted must lock it too in order to iterate.
        synchronized (submitted) {
            // When the list is full at 100, the oldest entry is removed before adding, so the size
            // stays at 100.
            if (submitted.size() == KEPT) {
                submitted.remove(0);
            }
            submitted.add(this);
        }
        Log.d("UsageEvent", this.toString());
    }

    @Override
    public String toString() {
        // For example, category general, action tap and type set to "x" give "general/tap
        // {type=x}".
        return category + "/" + action + " " + data;
    }
}
