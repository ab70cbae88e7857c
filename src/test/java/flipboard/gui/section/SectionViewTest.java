package flipboard.gui.section;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import flipboard.abtest.ExperimentFlags;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.flapserver.FlapServer;
import flipboard.flip.FlipView;
import flipboard.model.BoardInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ActivityUtil;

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
    long time;

    @Before
    public void setUp() {
        server = FlapServer.start(0);
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", server.url()).commit();
        user = new User("1001");
        FlipboardManager.instance.setUser(user);
        List<Section> sections = new ArrayList<>();
        for (BoardInfo b : FlapClient.getClient().getBoards().toBlocking().first().results) sections.add(new Section(b));
        user.setSections(sections);
        section = user.getSectionById("board/1");
    }

    @After
    public void tearDown() {
        ExperimentFlags.useActionOverflowSheet = false;
        server.stop();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Opens the section as the app does and waits for its pages. */
    void open() {
        FlipboardActivity host = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        ActivityUtil.openSection(host, section.getSectionId(), section.getTitle(), "flipboard", null, "test");
        act = Robolectric.buildActivity(GenericFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        SectionViewFragment fragment = (SectionViewFragment) act.getSupportFragmentManager().findFragmentById(android.R.id.content);
        presenter = fragment.getPresenter();
        flip = (FlipView) fragment.getView();
        await(this::settled);
    }

    boolean settled() {
        List<Group> groups = groups();
        return !section.isFetching() && !groups.isEmpty() && flip.getAdapter().getCount() == groups.size()
                && (section.isEOF() || groups.get(groups.size() - 1).type == Group.Type.LOADING);
    }

    List<Group> groups() {
        return presenter.getPaginator().getGroups();
    }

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

    List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Group g : groups()) for (FeedItem i : g.items) ids.add(i.id);
        return ids;
    }

    void touch(int action, float x) {
        flip.dispatchTouchEvent(MotionEvent.obtain(0, time += 100, action, x, 200, 0));
    }

    void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensSectionAsPagesWithoutHiddenItems() {
        user.hiddenItemIds.add("t4");
        open();
        List<Group> groups = groups();
        assertEquals(List.of("t1", "t3", "t2", "t5"), ids());
        int next = 1;
        for (Group g : groups) {
            if (g.type == Group.Type.LOADING) continue;
            assertEquals(next, g.firstItemNumber);
            next += g.items.size();
            assertTrue(g.template.getNumberOfItems() >= g.items.size());
        }
        for (FeedItem i : groups.get(0).items) assertSame(i, find(flip.getCurrentView(), v -> v.getTag() == i).getTag());
        assertNull(item("t4"));
        assertEquals(View.VISIBLE, flip.getCurrentView().getVisibility());
    }

    @Test
    public void flippingNearTheEndFetchesMoreAndFlushesAtEof() {
        open();
        assertFalse(section.isEOF());
        flip.setCurrentItem(1, false);
        await(() -> section.isEOF() && settled());
        List<String> ids = ids();
        assertEquals(8, ids.size());
        assertTrue(ids.containsAll(List.of("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8")));
        assertNotEquals(Group.Type.LOADING, groups().get(groups().size() - 1).type);
        assertEquals(groups().size(), flip.getAdapter().getCount());
    }

    @Test
    public void overFlipBeforeFirstPageShowsRefreshPageAndRefreshesPastThreshold() {
        open();
        PullToRefreshPage page = (PullToRefreshPage) find(flip, v -> v instanceof PullToRefreshPage);
        Group first = groups().get(0);
        int w = flip.getWidth();
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 5 + w * 0.2f);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(act.getString(R.string.loading_drag_to_refresh), page.getTextView().getText().toString());
        touch(MotionEvent.ACTION_MOVE, 5 + w * 0.5f);
        idleFor(400);
        assertEquals(act.getString(R.string.loading_release_to_refresh), page.getTextView().getText().toString());
        assertEquals(180f, page.getArrowView().getRotation(), 0.1f);
        touch(MotionEvent.ACTION_MOVE, 5 + w * 0.1f);
        touch(MotionEvent.ACTION_UP, 5 + w * 0.1f);
        idleFor(400);
        assertEquals(0f, page.getArrowView().getRotation(), 0.1f);
        assertFalse(section.isFetching());
        assertEquals(View.INVISIBLE, page.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 5 + w * 0.5f);
        touch(MotionEvent.ACTION_UP, 5 + w * 0.5f);
        assertTrue(section.isFetching());
        await(() -> settled() && groups().get(0) != first);
        assertEquals(0, flip.getCurrentItem());
    }

    @Test
    public void itemClicksOpenStatusVideoOrDetailAndLongClickOpensSheets() {
        open();
        flip.setCurrentItem(1, false);
        item("t2").performClick();
        Intent status = shadowOf(act).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.TYPE_ITEM_DETAIL, status.getIntExtra(GenericFragmentActivity.EXTRA_TYPE, 0));
        assertEquals("t2", status.getStringExtra(ActivityUtil.EXTRA_ITEM_ID));
        item("t3").performClick();
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://example.com/video/t3", video.getDataString());
        item("t4").performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals("t4", detail.getStringExtra(ActivityUtil.EXTRA_ITEM_ID));
        assertTrue(detail.getBooleanExtra(ActivityUtil.EXTRA_CAN_FLIP, false));
        assertNull(detail.getStringArrayExtra("extra_item_ids"));
        assertTrue(item("t4").performLongClick());
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        ExperimentFlags.useActionOverflowSheet = true;
        item("t4").performLongClick();
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletItemClickOpensDetailWithThePagesItemIds() {
        open();
        View t1 = item("t1");
        t1.performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals("t1", detail.getStringExtra(ActivityUtil.EXTRA_ITEM_ID));
        assertFalse(detail.getBooleanExtra(ActivityUtil.EXTRA_CAN_FLIP, true));
        List<String> expected = new ArrayList<>();
        for (String id : ids()) if (!id.equals("t2") && !id.equals("t7")) expected.add(id);
        System.out.println(ids());
        assertEquals(expected, List.of(detail.getStringArrayExtra("extra_item_ids")));
    }

    @Test
    public void menuGoesBackToTopAndSharesTheSectionUrl() {
        open();
        flip.setCurrentItem(1, false);
        find(flip.getCurrentView(), v -> v instanceof TextView && act.getString(R.string.section_more).contentEquals(((TextView) v).getText())).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        assertTrue(listener.onMenuItemClick(menu.getMenu().findItem(R.id.back_to_top)));
        idleFor(400);
        assertEquals(0, flip.getCurrentItem());
        assertTrue(listener.onMenuItemClick(menu.getMenu().findItem(R.id.share_section)));
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "section/board%2F1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void headerOpensSubsectionsAndAChosenOtherSectionOpens() {
        open();
        flip.getCurrentView().findViewById(R.id.section_header).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(SubsectionActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("board/1", pick.getStringExtra(SubsectionActivity.EXTRA_SECTION_ID));
        SubsectionActivity picker = Robolectric.buildActivity(SubsectionActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("topic/science", chosen.getStringExtra("sid"));
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, chosen);
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals("topic/science", opened.getStringExtra(GenericFragmentActivity.EXTRA_SECTION_ID));
        assertEquals(GenericFragmentActivity.TYPE_SECTION, opened.getIntExtra(GenericFragmentActivity.EXTRA_TYPE, 0));
        flip.getCurrentView().findViewById(R.id.section_header).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sid", "board/1"));
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
