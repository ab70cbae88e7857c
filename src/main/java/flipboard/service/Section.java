/*
 * Wraps one server feed together with its topic subsections, which the constructor builds from the
 * board's topics with the topic flag set. The fetch state lives in volatile fields (fetching, eof,
 * loaded, pageKey) that are read without the lock; startFetch changes them, and the item list,
 * under the section's monitor. fetch, fetchNew, refresh and fetchMore all go through startFetch,
 * which lets only one fetch run at a time. A fresh fetch asks for the first page, while fetchMore
 * sends the saved pageKey. Callers either copy the list through itemsObservable or follow the
 * event bus.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.model.BoardInfo;
import flipboard.model.FeedItem;
import flipboard.model.SectionFeed;
import flipboard.model.TopicInfo;
import flipboard.toolbox.rx.RxBus;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * A feed section (a board, a topic or a profile). Its items are fetched page by page from the server
 * with FlapClient.getSectionFeed; each fetch posts FETCH_STARTED, one NEW_ITEM per item and FETCH_ENDED
 * on {@link #itemEventBus}, and a fresh fetch posts FETCH_STARTED again as its items replace the old
 * ones. Items change and events go out under this section's lock, so a copy of the items taken and
 * the events subscribed to under it hold each item once.
 */
public class Section {
    /**
     * A profile section's id is this prefix followed by the user id, which is what isForUser
     * compares.
     */
    public static final String PROFILE_PREFIX = "auth/flipboard/curator/profile/";

    public enum SectionItemMessage { FETCH_STARTED, NEW_ITEM, FETCH_ENDED }

    public static class SectionItemEvent implements RxBus.Event {
        public final SectionItemMessage message;
        public final FeedItem newItem;
        /** True when the event belongs to a fetch of a further page. */
        public final boolean fetchMore;

        public SectionItemEvent(SectionItemMessage message, FeedItem newItem, boolean fetchMore) {
            this.message = message;
            this.newItem = newItem;
            this.fetchMore = fetchMore;
        }

        @Override
        public SectionItemMessage getState() {
            return message;
        }
    }

    public static class Meta {
        /** Items are laid out with the numbered templates. */
        public boolean numbered;
    }

    public final RxBus<SectionItemEvent, SectionItemMessage> itemEventBus = new RxBus<>();
    /** The items fetched so far, in feed order. */
    public final List<FeedItem> items = new CopyOnWriteArrayList<>();
    public final List<TopicInfo> topics;
    public final List<Section> subsections = new ArrayList<>();

    /**
     * remoteId always equals sectionId, because the constructor assigns the same id to both.
     */
    private final String sectionId, remoteId, description, imageUrl, service;
    private String title;
    private final FeedItem boardCoverItem;
    private Meta meta = new Meta();
    private boolean topic;
    /**
     * Volatile so that updates made on the io thread are seen by checks such as canFetchMore
     * without taking the lock.
     */
    private volatile boolean fetching, eof, loaded;
    private volatile String pageKey;

    public Section(BoardInfo board) {
        this(board.remoteid, board.title, board.description, board.imageUrl, board.service, board.topics, board.coverItem);
    }

    public Section(String sectionId, String title) {
        this(sectionId, title, null, null, null, null, null);
    }

    private Section(String id, String title, String description, String imageUrl, String service, List<TopicInfo> topics, FeedItem cover) {
        this.sectionId = id;
        this.remoteId = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        // A null service means the app's own service, for which getPartnerId returns null.
        this.service = service != null ? service : "flipboard";
        this.boardCoverItem = cover;
        this.topics = topics != null ? topics : Collections.<TopicInfo>emptyList();
        for (TopicInfo t : this.topics) {
            // Topic subsections have only an id and a title and get no topics of their own, so
            // building them goes only one level deep.
            Section sub = new Section(t.remoteid, t.title);
            sub.topic = true;
            subsections.add(sub);
        }
    }

    /** Renames the section (the profile takes its owner's name). */
    void rename(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getService() {
        return service;
    }

    /** The publishing partner: the service of a section not served by the app's own service, else null. */
    public String getPartnerId() {
        return "flipboard".equals(service) ? null : service;
    }

    public Meta getMeta() {
        return meta;
    }

    public boolean isTopic() {
        return topic;
    }

    public boolean isUserSection() {
        return sectionId != null && sectionId.startsWith(PROFILE_PREFIX);
    }

    public boolean isForUser(String userid) {
        return isUserSection() && sectionId.equals(PROFILE_PREFIX + userid);
    }

    public boolean isSameSection(String sid) {
        return sectionId != null && sectionId.equals(sid);
    }

    /** The board's cover item, else the first fetched item with a usable image. */
    public FeedItem coverItem() {
        if (boardCoverItem != null) {
            return boardCoverItem;
        }
        for (FeedItem item : items) {
            if (item.image != null && item.image.hasValidUrl()) {
                return item;
            }
        }
        return null;
    }

    /** Emits a copy of the items fetched so far, taken at subscription. */
    public Observable<List<FeedItem>> itemsObservable() {
        return Observable.defer(new Func0<Observable<List<FeedItem>>>() {
            @Override
            public Observable<List<FeedItem>> call() {
                // defer builds a fresh copy for each subscriber, so a late subscriber sees the
                // items fetched by then, not those present when the observable was created.
                return Observable.just(new ArrayList<>(items));
            }
        });
    }

    public boolean isFetching() {
        return fetching;
    }

    public boolean isEOF() {
        return eof;
    }

    public boolean canFetchMore() {
        // Both flags are read outside the lock, so startFetch checks them again under it.
        return !eof && !fetching;
    }

    /** Fetches the first page; unless forced, only when nothing was fetched yet. */
    public void fetch(boolean force) {
        // loaded is set only once a page has arrived, so after a failed first fetch, fetch(false)
        // tries again.
        if (force || !loaded) {
            startFetch(false);
        }
    }

    /** Fetches the newest items, replacing the current ones. */
    public void fetchNew(boolean userInitiated) {
        startFetch(false);
    }

    /** Like fetchNew; returns whether a fetch was started (false while one runs). */
    public boolean refresh(boolean userInitiated) {
        return startFetch(false);
    }

    public void fetchMore() {
        if (canFetchMore()) {
            startFetch(true);
        }
    }

    private boolean startFetch(final boolean more) {
        synchronized (this) {
            // The check and the setting of fetching happen under one lock, so two callers cannot
            // both start a fetch. A fresh fetch is still allowed after eof, since it starts over
            // from the first page.
            if (fetching || (more && eof)) {
                return false;
            }
            fetching = true;
            // Posted inside the lock, so bus subscribers see FETCH_STARTED before every NEW_ITEM
            // of this fetch.
            itemEventBus.post(new SectionItemEvent(SectionItemMessage.FETCH_STARTED, null, more));
        }
        // The network call runs outside the lock, so other section methods are not blocked while
        // it waits. more sends the saved pageKey, and a fresh fetch sends null to get the first
        // page.
        FlapClient.getSectionFeed(sectionId, more ? pageKey : null).subscribeOn(Schedulers.io()).subscribe(new Subscriber<SectionFeed>() {
            @Override
            public void onNext(SectionFeed feed) {
                synchronized (Section.this) {
                    if (!more) {
                        // The old items are cleared only when the new first page has arrived, so a
                        // failed refresh keeps the items already shown.
                        items.clear();
                        // A screen that copied the items replaced here starts over with the new ones.
                        itemEventBus.post(new SectionItemEvent(SectionItemMessage.FETCH_STARTED, null, false));
                    }
                    if (feed.meta != null) {
                        // A page without meta keeps the previous layout hint.
                        meta = feed.meta;
                    }
                    if (feed.items != null) {
                        for (FeedItem item : feed.items) {
                            items.add(item);
                            itemEventBus.post(new SectionItemEvent(SectionItemMessage.NEW_ITEM, item, more));
                        }
                    }
                    pageKey = feed.pageKey;
                    // A pageKey of "p2" with eof false lets fetchMore continue, while a null
                    // pageKey ends paging even when eof is false.
                    eof = feed.eof || feed.pageKey == null;
                    loaded = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request ends the fetch the same way a completed one does: fetching is
                // cleared and FETCH_ENDED is posted, with the items and pageKey left unchanged.
                finish();
            }

            @Override
            public void onCompleted() {
                finish();
            }

            private void finish() {
                synchronized (Section.this) {
                    // fetching is cleared under the lock together with posting FETCH_ENDED, so the
                    // next startFetch can begin only after that event has gone out.
                    fetching = false;
                    itemEventBus.post(new SectionItemEvent(SectionItemMessage.FETCH_ENDED, null, more));
                }
            }
        });
        // True means the fetch was started, not that it succeeded; the outcome arrives later
        // through the bus.
        return true;
    }
}
