/*
 * Tests the section screen against a FlapServer. setUp points the app at the server, installs a
 * user with id 1001 whose sections are the server's boards, and picks board/1. start opens that
 * section from a host activity through ActivityUtil, builds the GenericFragmentActivity from the
 * intent it started, and takes the presenter and FlipView from the fragment. settled decides when
 * pagination has caught up: no fetch running, one adapter page per group, and a trailing loading
 * page unless the feed has ended. Other tests check Grouper's scoring and templates, franchise
 * pages and FlipView on their own.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.*;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;
import java.util.*;
import java.util.function.*;

import flipboard.abtest.ExperimentFlags;
import flipboard.activities.*;
import flipboard.app.R;
import flipboard.app.flipping.*;
import flipboard.flapserver.FlapServer;
import flipboard.flip.FlipView;
import flipboard.gui.*;
import flipboard.model.*;
import flipboard.model.SectionPageTemplate.Area;
import flipboard.service.*;
import flipboard.toolbox.Observer;
import flipboard.util.*;
import rx.Subscription;

import static android.view.MotionEvent.*;
import static flipboard.gui.FLFlippableVideoView.Message.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionViewTest {
    FlapServer server;
    User user;
    Section section;
    GenericFragmentActivity act;
    SectionViewPresenter presenter;
    FlipView flip;
    /**
     * Event clock for synthetic touches; each event moves it on by 100 ms, so every MotionEvent is
     * later than the one before.
     */
    long time;

    @Before
    public void setUp() {
        // The flag is static, so it is reset before every test; the long-click test turns it on
        // halfway through.
        ExperimentFlags.actionBarTreatmentEnabled = false;
        server = FlapServer.start(0);
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", server.url()).commit();
        user = new User("1001");
        FlipboardManager.instance.setUser(user);
        List<Section> boards = new ArrayList<>();
        // Blocks on the first boards response and wraps each board in a Section.
        for (BoardInfo b : FlapClient.getClient().getBoards().toBlocking().first().results) boards.add(new Section(b));
        user.setSections(boards);
        section = user.getSectionById("board/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike a timed idle, idle() runs only tasks already due and never moves the clock; the 20 ms
     * real sleep lets fetch threads post results.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void open() {
        start();
        await(this::settled);
    }

    void start() {
        FlipboardActivity host = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        ActivityUtil.openSection(host, section.getSectionId(), section.getTitle(), "flipboard", null, "test");
        act = Robolectric.buildActivity(GenericFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        SectionViewFragment fragment = (SectionViewFragment) act.getSupportFragmentManager().findFragmentById(android.R.id.content);
        presenter = fragment.getPresenter();
        flip = (FlipView) fragment.getView();
    }

    /**
     * Example: groups [page, page, LOADING], adapter count 3 and no fetch running gives true. Once
     * the section is at EOF the last group may be an ordinary page.
     */
    boolean settled() {
        List<Group> groups = groups();
        return !section.isFetching() && flip.getAdapter().getCount() == groups.size()
                && (section.isEOF() || groups.get(groups.size() - 1).type == Group.Type.LOADING);
    }

    /** Flips to the last page, which fetches more, until the item is laid out. */
    void readTo(String id) {
        await(() -> {
            // Each pass jumps to the last page, which asks for more, and then checks again after
            // the await idles the looper.
            flip.setCurrentItem(flip.getAdapter().getCount() - 1, false);
            return settled() && ids().contains(id);
        });
    }

    List<Group> groups() {
        return presenter.getPaginator().getGroups();
    }

    List<String> ids() {
        return ids(groups().toArray(new Group[0]));
    }

    /**
     * Flattens item ids in group order, then item order within each group.
     */
    static List<String> ids(Group... groups) {
        List<String> ids = new ArrayList<>();
        for (Group g : groups) for (FeedItem i : g.items) ids.add(i.id);
        return ids;
    }

    /**
     * Depth-first and pre-order, so the first match, the root included, is returned.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    View item(String id) {
        return find(flip, v -> v.getTag() instanceof FeedItem && id.equals(((FeedItem) v.getTag()).id));
    }

    /**
     * A positive width gives the item an image URL; a width of 0 leaves the URL null, as with a
     * text-only item. The id also serves as the title.
     */
    static FeedItem feedItem(String id, String type, int w, int h) {
        FeedItem i = new FeedItem();
        i.id = i.title = id;
        i.type = type;
        i.image = new Image();
        i.image.url = w > 0 ? "http://127.0.0.1/" + id : null;
        i.image.width = w;
        i.image.height = h;
        return i;
    }

    void touch(View v, int action, float x) {
        // Down time is fixed at 0 and y at 200; only x and the advancing event time vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, time += 100, action, x, 200, 0));
    }

    int score(Area area, FeedItem item) {
        // Scores against a 320x470 page, the same size the page helper groups for.
        return Group.scoreItem(320, 470, area, section, item, true, null);
    }

    Group page(List<Group> pages, FeedItem... items) {
        // The group is appended so the next call sees it as an earlier page, which feeds item
        // numbering and the first-page template choice.
        Group g = Grouper.getGroup(section, List.of(items), pages, new ArrayList<>(), 320, 470, false).getFirst();
        pages.add(g);
        return g;
    }

    @Test
    public void opensSectionAsPagesWithoutHiddenItems() {
        // Hidden before opening, so t4 never reaches a page or a view.
        user.hiddenItemIds.add("t4");
        open();
        // How the first fetch is cut into pages depends on whether layout has sized the pages yet.
        assertTrue(ids().containsAll(List.of("t1", "t2", "t3")));
        // Pages may hold only t1–t6 minus t4, with no id twice, and the page shown first is tagged
        // with the first group.
        assertTrue(List.of("t1", "t2", "t3", "t5", "t6").containsAll(ids()));
        assertEquals(new HashSet<>(ids()).size(), ids().size());
        assertSame(groups().get(0), flip.getCurrentView().getTag());
        assertNull(item("t4"));
    }

    @Test
    public void flippingNearTheEndFetchesMoreAndFlushesAtEof() {
        open();
        // Page 1 is near the end, so flipping there fetches more; after EOF all eight distinct
        // items are laid out, and an album always has a page to itself.
        flip.setCurrentItem(1, false);
        // The pending items are flushed into pages once the last fetch has ended.
        await(() -> section.isEOF() && settled() && ids().size() == 8);
        assertEquals(8, new HashSet<>(ids()).size());
        for (Group g : groups()) if (g.items.get(0).isAlbum()) assertEquals(1, g.items.size());
    }

    @Test
    public void overFlipBeforeFirstPageShowsRefreshPageAndRefreshesPastThreshold() {
        open();
        PullToRefreshPage page = (PullToRefreshPage) find(flip, v -> v instanceof PullToRefreshPage);
        Group first = groups().get(0);
        int w = flip.getWidth();
        // The move to 40 starts the drag. At 20% of the width the refresh page shows the drag
        // text; past half the width and 400 ms later it asks to release and the arrow has turned
        // 180°.
        touch(flip, ACTION_DOWN, 5);
        touch(flip, ACTION_MOVE, 40);
        touch(flip, ACTION_MOVE, w * 0.2f);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(act.getString(R.string.loading_drag_to_refresh), page.getTextView().getText().toString());
        touch(flip, ACTION_MOVE, w * 0.5f);
        idleFor(400);
        assertEquals(act.getString(R.string.loading_release_to_refresh), page.getTextView().getText().toString());
        assertEquals(180f, page.getArrowView().getRotation(), 0.1f);
        // Dragging back to 10% before release turns the arrow back and refreshes nothing: the
        // first group is unchanged.
        touch(flip, ACTION_MOVE, w * 0.1f);
        touch(flip, ACTION_UP, w * 0.1f);
        idleFor(400);
        assertEquals(0f, page.getArrowView().getRotation(), 0.1f);
        assertSame(first, groups().get(0));
        // Released at half the width this time, the refresh replaces the groups; it settles with
        // t1 back on a page.
        touch(flip, ACTION_DOWN, 5);
        touch(flip, ACTION_MOVE, 40);
        touch(flip, ACTION_UP, w * 0.5f);
        assertNotSame(first, groups().get(0));
        await(this::settled);
        assertTrue(ids().contains("t1"));
    }

    @Test
    public void itemClicksOpenStatusVideoOrDetailAndLongClickOpensSheets() {
        open();
        flip.setCurrentItem(1, false);
        // On page 1, t2 opens by item id with nav-from "layout_item", t3 opens its video URL, and
        // t4 opens the detail view with flipping allowed.
        item("t2").performClick();
        Intent status = shadowOf(act).getNextStartedActivity();
        assertEquals("t2", status.getStringExtra(ActivityUtil.EXTRA_ITEM_ID));
        assertEquals("layout_item", status.getStringExtra("extra_nav_from"));
        item("t3").performClick();
        assertEquals("https://example.com/video/t3", shadowOf(act).getNextStartedActivity().getDataString());
        item("t4").performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals("t4", detail.getStringExtra(ActivityUtil.EXTRA_ITEM_ID));
        assertTrue(detail.getBooleanExtra(ActivityUtil.EXTRA_CAN_FLIP, false));
        assertTrue(item("t4").performLongClick());
        // The long-press dialog lists three entries, and entry 2 opens the item's web URL. With
        // the flag on, the latest dialog lists two.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("https://example.com/t4", shadowOf(act).getNextStartedActivity().getDataString());
        ExperimentFlags.actionBarTreatmentEnabled = true;
        assertTrue(item("t4").performLongClick()); // the sheet's long press is consumed
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test // on a tablet
    @Config(qualifiers = "large")
    public void tabletItemClickOpensDetailWithThePagesItemIds() {
        // The large qualifier selects the tablet layout. The detail intent carries the ids laid
        // out in feed order, with t2 and t7 left out.
        open();
        item("t1").performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        List<String> expected = new ArrayList<>(ids());
        expected.removeAll(List.of("t2", "t7"));
        assertEquals(expected, List.of(detail.getStringArrayExtra("extra_item_ids")));
    }

    @Test
    public void menuGoesBackToTopAndSharesTheSectionUrl() {
        open();
        flip.setCurrentItem(1, false);
        ((ViewGroup) flip.getCurrentView().findViewById(R.id.section_header)).getChildAt(1).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        assertTrue(listener.onMenuItemClick(menu.getMenu().findItem(R.id.back_to_top)));
        assertEquals(0, flip.getCurrentItem());
        assertTrue(listener.onMenuItemClick(menu.getMenu().findItem(R.id.share_section)));
        Intent[] chooser = new Intent[1];
        // Sharing finishes on the main looper, so the test waits for the chooser. Its inner
        // intent's text is the section URL with the id URL-encoded, board/1 as board%2F1.
        await(() -> (chooser[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(server.url() + "section/board%2F1", ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // with no activity the share is skipped
        assertFalse(new SectionViewPresenter("layout", false, section, null, () -> null).onMenuItemClick(menu.getMenu().findItem(R.id.share_section)));
    }

    @Test
    public void headerOpensSubsectionsAndAChosenOtherSectionOpens() {
        open();
        flip.getCurrentView().findViewById(R.id.section_header).performClick();
        // The picker gets the current section id. Picking item 1 opens topic/science, and a result
        // naming board/1, the open section itself, opens nothing.
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals("board/1", pick.getStringExtra(SubsectionActivity.EXTRA_SECTION_ID));
        SubsectionActivity picker = Robolectric.buildActivity(SubsectionActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("topic/science", shadowOf(act).getNextStartedActivity().getStringExtra(GenericFragmentActivity.EXTRA_SECTION_ID));
        flip.getCurrentView().findViewById(R.id.section_header).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sid", "board/1"));
        assertNull(shadowOf(act).getNextStartedActivity());
        // a header clicked once its fragment has left the activity opens nothing
        View header = flip.getCurrentView().findViewById(R.id.section_header);
        // commitNow removes the fragment synchronously, so the header, still kept in a variable,
        // is clicked while detached.
        act.getSupportFragmentManager().beginTransaction().remove(act.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        header.performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test // item scores, template choice, albums, numbering
    public void grouperScoresItemsAndChoosesTemplates() {
        // strip is a quarter-height area and tall a quarter-width one. The 1280x400 picture
        // outscores text in the whole area and fits the strip better than the tall area, and a
        // status item wins a status area. requireImage drops text below -100.
        Area whole = new Area(), strip = new Area(), tall = new Area(), status = new Area();
        strip.height = tall.width = 0.25f;
        status.type = "status";
        FeedItem pic = feedItem("p", "post", 1280, 400), text = feedItem("x", "post", 0, 0), st = feedItem("s", "status", 0, 0);
        assertTrue(score(whole, pic) > score(whole, text));
        assertTrue(score(strip, pic) > score(tall, pic));
        assertTrue(score(status, st) > score(status, text));
        whole.requireImage = true;
        assertTrue(score(whole, text) < -100);
        List<Group> pages = new ArrayList<>();
        // Each page continues numbering where the previous one stopped: statuses start at the
        // cover's first number plus its item count. The album page holds only "a". The numbered
        // page starts 4 past the statuses, i.e. the three statuses plus the album.
        Group cover = page(pages, pic, text, feedItem("q", "post", 640, 400));
        assertTrue(cover.template.firstPage);
        Group statuses = page(pages, st, feedItem("s2", "status", 0, 0), feedItem("s3", "status", 0, 0));
        assertEquals("statuses", statuses.template.name);
        assertEquals(cover.firstItemNumber + cover.items.size(), statuses.firstItemNumber);
        assertEquals(List.of("a"), ids(page(pages, feedItem("a", "album", 640, 400), pic, text)));
        section.getMeta().numbered = true;
        Group numbered = page(pages, pic, text);
        assertTrue(numbered.template == Grouper.getDefaultTemplate() || numbered.template.special);
        assertEquals(statuses.firstItemNumber + 4, numbered.firstItemNumber);
    }

    @Test // a group item becomes franchise pages (hidden sub-items left out), a storyboard a carousel
    public void groupItemsBecomeFranchisePagesAndStoryboardsCarousels() {
        // f2 is hidden. The franchise's five posts and a storyboard arrive as NEW_ITEM events, and
        // the wait ends once a carousel is the last page.
        user.hiddenItemIds.add("f2");
        open();
        FeedItem franchise = feedItem("F", "group", 0, 0), board = feedItem("B", "storyboard", 0, 0);
        franchise.items = new ArrayList<>();
        for (int i = 1; i <= 5; i++) franchise.items.add(feedItem("f" + i, "post", 640, 400));
        for (FeedItem i : List.of(franchise, board)) section.itemEventBus.post(new Section.SectionItemEvent(Section.SectionItemMessage.NEW_ITEM, i, true));
        await(() -> flip.getAdapter().getCount() == groups().size() && groups().get(groups().size() - 1).type == Group.Type.CAROUSEL);
        List<Group> pages = new ArrayList<>();
        List<String> laidOut = new ArrayList<>();
        for (Group g : groups()) if (g.getFranchiseMeta() != null) pages.add(g);
        // Franchise pages count their index and total, point back to the franchise, and together
        // hold every sub-item except the hidden f2.
        for (Group g : pages) {
            assertEquals(pages.indexOf(g), g.getFranchiseMeta().getPageIndex());
            assertEquals(pages.size(), g.getFranchiseMeta().getPageCount());
            assertSame(franchise, g.parentItem);
            laidOut.addAll(ids(g));
        }
        laidOut.sort(null);
        assertEquals(List.of("f1", "f3", "f4", "f5"), laidOut);
        assertSame(franchise, franchise.items.get(1).parentGroup);
        // A threeUpCover hint gives the first franchise page the ThreeUpCover template.
        franchise.groupRenderHints = new FeedItem.GroupRenderHints();
        franchise.groupRenderHints.preferredLayoutStyle = "threeUpCover";
        assertSame(SectionPageTemplates.INSTANCE.getThreeUpCover(), Grouper.createFranchiseGroups(section, franchise, pages, 320, 470).get(0).template);
    }

    @Test // FlipView keeps the nearby pages, flips by call or swipe and announces flips
    public void flipViewKeepsNearbyPagesAndAnnouncesFlips() {
        // A bare FlipView with five plain pages. The FlipUtil observer logs "message:page", the
        // bus logs messages, and the page listener logs "page i". Each page records whether it is
        // shown and checks that its position equals its index minus the current item.
        FlipView fv = new FlipView(RuntimeEnvironment.getApplication());
        List<Object> seen = new ArrayList<>();
        Observer<Object, Object, Object> observer = (sender, message, page) -> seen.add(message + ":" + page);
        FlipUtil.register(observer);
        Subscription bus = FlipUtil.flipBus.events().subscribe(e -> seen.add(e.message));
        fv.setOnPageChangeListener(i -> seen.add("page " + i));
        boolean[] shown = new boolean[5];
        class Page extends View implements FLViewIntf {
            final int index;
            Page(int index) { super(fv.getContext()); this.index = index; }
            public void onFlipStateChanged(boolean visible, int position) { shown[index] = visible; assertEquals(index - fv.getCurrentItem(), position); }
        }
        fv.setAdapter(new PagerAdapter() {
            public int getCount() { return 5; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int i) { View v = new Page(i); c.addView(v); return v; }
            public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
        });
        fv.layout(0, 0, 320, 470);
        // At 320x470 on item 0, only pages 0 and 1 are attached.
        assertEquals(2, fv.getChildCount());
        // An animated flip to 3 posts the start events at once and the finish events and the page
        // change only after the animation; then pages 2–4 are kept and only page 3 is shown.
        fv.setCurrentItem(3, true);
        assertEquals(List.of("flipStarted:3", FlipUtil.Message.FLIP_STARTED), seen);
        idleFor(400);
        assertEquals(List.of("flipStarted:3", FlipUtil.Message.FLIP_STARTED, "flipFinished:3", FlipUtil.Message.FLIP_FINISHED, "page 3"), seen);
        assertEquals(3, fv.getChildCount());
        assertTrue(shown[3] && !shown[2] && !shown[4]);
        // A rightward swipe from 50 to 250 flips back one page, to 2.
        touch(fv, ACTION_DOWN, 50);
        touch(fv, ACTION_MOVE, 100);
        touch(fv, ACTION_UP, 250);
        idleFor(400);
        assertEquals(2, fv.getCurrentItem());
        assertTrue(shown[2] && !shown[3]);
        // FlipUtil's registry and bus are reached statically, so both hooks are removed before the
        // test ends.
        FlipUtil.unregister(observer);
        bus.unsubscribe();
    }

    @Test // the signed-in account's hidden item (server state) is left out; page 0 takes a first-page template
    public void signedInAccountsHiddenItemIsLeftOutAndPageZeroFitsTheFirstPage() {
        // Signing in as ada replaces the test's user; the wait ends once the instance holds a
        // different user.
        AccountHelper.login("ada", "engine42", null, new AccountHelper.LoginResultListener() {
            public void onAccountLoginSuccess(AccountHelper.SignInMethod m, boolean existing, AccountHelper.UserCredential c) {}
            public void onAccountLoginError(String message) {}
        });
        await(() -> FlipboardManager.instance.user != user);
        // A new FlipboardManager reads the stored account and finds t3 among its hidden ids, as
        // set on the server.
        assertTrue(new FlipboardManager(RuntimeEnvironment.getApplication()).user.hiddenItemIds.contains("t3"));
        FlipboardManager.instance.user.setSections(user.sections());
        open();
        assertTrue(ids().containsAll(List.of("t1", "t2")));
        assertFalse(ids().contains("t3"));
        assertTrue(groups().get(0).template.firstPage);
    }

    @Test // opened while a fetch runs, each item shows once, and one loading page at most, at the end
    public void openedWhileFetchingShowsEachItemOnce() {
        // Runs once for each kind of fetch. Afterwards every item shows once, t1 included, and no
        // loading page comes before the last.
        for (Runnable fetch : new Runnable[]{() -> section.fetch(false), () -> section.refresh(true), section::fetchMore}) {
            // The stand-in answers only once the screen has copied the section's items.
            synchronized (server) {
                fetch.run();
                start();
            }
            await(this::settled);
            assertTrue(ids().contains("t1"));
            assertEquals(new HashSet<>(ids()).size(), ids().size());
            for (Group g : groups().subList(0, groups().size() - 1)) assertNotEquals(Group.Type.LOADING, g.type);
        }
    }

    @Test // every kind of item the seed holds shows, and a list item leaves the pending items
    public void everyKindOfItemShowsAndTheFeedEnds() {
        // board/2 holds one item of each kind. Franchise pages and carousels are counted by group;
        // every other item counts as its own type.
        section = user.getSectionById("board/2");
        open();
        readTo("k8");
        Set<String> kinds = new HashSet<>();
        for (Group g : groups()) for (FeedItem i : g.items) kinds.add(g.getFranchiseMeta() != null ? "franchise" : g.type == Group.Type.CAROUSEL ? "storyboard" : i.type);
        assertTrue(kinds.containsAll(List.of("franchise", "storyboard", "list", "album", "status", "video")));
        assertEquals(new HashSet<>(ids()).size(), ids().size());
    }

    @Test // the server marks topic/space numbered; its pages number the items in feed order
    public void numberedSectionFollowsTheFeed() {
        // The server marks topic/space numbered, so the eight items keep feed order and t2's title
        // on page 1 starts "2. ".
        section = user.getSectionById("topic/space");
        open();
        readTo("t8");
        assertEquals(List.of("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8"), ids());
        flip.setCurrentItem(1, false);
        assertTrue(((TextView) item("t2").findViewById(R.id.title)).getText().toString().startsWith("2. "));
    }

    @Test // a picture shows in FLMediaView through Load, a video in FLFlippableVideoView; each follows the flips
    public void mediaViewsFollowTheFlips() {
        open();
        // Reading to t8 lays out every page, so the video view can be found anywhere in the flip
        // view.
        readTo("t8");
        flip.setCurrentItem(0, false);
        FLMediaView picture = (FLMediaView) find(flip.getCurrentView(), v -> v instanceof FLMediaView);
        await(() -> picture.getRegularImageView().getDrawable() instanceof GlideDrawable);
        // A two-frame AnimationDrawable replaces the loaded picture, making its running state
        // something the test can read.
        AnimationDrawable gif = new AnimationDrawable();
        gif.addFrame(new ColorDrawable(0xff000000), 100);
        gif.addFrame(new ColorDrawable(0xffffffff), 100);
        picture.getRegularImageView().setImageDrawable(gif);
        assertTrue(picture.isOnScreen());
        FLFlippableVideoView video = (FLFlippableVideoView) find(flip, v -> v instanceof FLFlippableVideoView);
        List<FLFlippableVideoView.Message> events = new ArrayList<>();
        video.getVideoStateObservable().subscribe(e -> events.add(e.state));
        // The animated flip to page 1 takes the picture off screen and stops the GIF; the video
        // sits on the new current page.
        flip.setCurrentItem(1, true);
        idleFor(400);
        assertFalse(picture.isOnScreen() || gif.isRunning());
        assertSame(video, find(flip.getCurrentView(), v -> v == video));
        // a GIF stopped by a flip runs again once an animated flip back settles
        flip.setCurrentItem(0, true);
        idleFor(400);
        assertTrue(gif.isRunning());
        // Showing the video's page and then leaving it must report Playing and then Paused.
        assertEquals(List.of(Playing, Paused), events);
    }
}
