/*
 * Broadcasts each flip start and end twice. It first notifies registered Observers synchronously
 * with the FlippingMessages value and the page number. It then posts a FlipEvent on the RxBus for
 * subscribers that need only the state.
 */
package flipboard.app.flipping;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.RxBus;

/** Tells the app when a page flip starts and ends: to registered observers and on {@link #flipBus}. */
public class FlipUtil {
    public enum Message { FLIP_STARTED, FLIP_FINISHED }

    public enum FlippingMessages { flipStarted, flipFinished }

    public static class FlipEvent implements RxBus.Event {
        public final Message message;

        public FlipEvent(Message message) {
            this.message = message;
        }

        @Override
        public Message getState() {
            return message;
        }
    }

    public static final RxBus<FlipEvent, Message> flipBus = new RxBus<>();
    /**
     * Copy-on-write so an observer can register or unregister from inside a callback without
     * breaking the loop in announce.
     */
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    public static void register(Observer observer) {
        // Duplicate registrations are ignored, so each observer hears each event once.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public static void unregister(Observer observer) {
        observers.remove(observer);
    }

    /** Announces a flip start (started) or end; page is the page index flipped to. */
    @SuppressWarnings("unchecked")
    public static void announce(Object sender, boolean started, int page) {
        for (Observer o : observers) o.onFlipEvent(sender, started ? FlippingMessages.flipStarted : FlippingMessages.flipFinished, page);
        flipBus.post(new FlipEvent(started ? Message.FLIP_STARTED : Message.FLIP_FINISHED));
    }
}
