/*
 * Drives BoardActivity under Robolectric against a FlapServer. Before each test, signIn stores the
 * server's URL in the preference the app reads, logs in as "ada" and waits until FlipboardManager
 * holds a user. start launches the activity and waits until the pager adapter has its five pages:
 * the profile page, the boards and the create page. Helpers read the tab titles, find pages in the
 * board scroller and read Glide's request model by reflection, so a test can check which URL an
 * image view loads. FlipboardManager.instance and its preferences outlive any one activity, so
 * setServer redirects every later request, including ones made after the test has started.
 */
package flipboard.gui.board;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.GenericRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import flipboard.activities.*;
import flipboard.app.R;
import flipboard.flapserver.FlapServer;
import flipboard.flip.FlipView;
import flipboard.gui.section.ProfilePresenter;
import flipboard.model.*;
import flipboard.service.*;
import flipboard.util.AccountHelper;
import rx.plugins.RxJavaHooks;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    FlapServer server;
    ActivityController<BoardActivity> ctl;
    BoardActivity act;

    @Before
    public void signIn() {
        // Gives the MediaPlayer shadow an empty MediaInfo for any data source the screens set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Started with 0 and reached only through url(), which setServer stores for the app.
        server = FlapServer.start(0);
        setServer(server.url());
        // Both callbacks are empty; a failed login shows up as the timeout of the following await.
        AccountHelper.login("ada", "engine42", null, new AccountHelper.LoginResultListener() {
            public void onAccountLoginSuccess(AccountHelper.SignInMethod m, boolean existing, AccountHelper.UserCredential c) {}
            public void onAccountLoginError(String message) {}
        });
        await(() -> FlipboardManager.instance.user != null);
    }

    @After
    public void stop() {
        // ctl stays null in tests that never call start, and then only the server is stopped.
        if (ctl != null) ctl.pause().stop().destroy();
        server.stop();
    }

    static void setServer(String url) {
        // commit() writes synchronously, so the next request already uses the new URL.
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", url).commit();
    }

    /**
     * Fails after 5 s of wall-clock time. Each pass advances the main looper by 20 ms of virtual
     * time and then parks the thread for 20 ms of real time, so network and image threads can
     * finish and post back.
     */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); LockSupport.parkNanos(20_000_000)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void idle() {
        // Runs every main-looper task due within one virtual second, which covers the page changes
        // and animations the tests start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void shown(int visibility, View... views) {
        for (View v : views) assertEquals(visibility, v.getVisibility());
    }

    void start() {
        ctl = Robolectric.buildActivity(BoardActivity.class, BoardActivity.createIntent(RuntimeEnvironment.getApplication(), "launch"));
        act = ctl.setup().visible().get();
        await(() -> act.getBoardPagerAdapter().getCount() == 5);
    }

    List<String> tabs() {
        // The tab layout's first child is the strip; each of its children is a TextView holding
        // one tab title.
        ViewGroup strip = (ViewGroup) act.getSlidingTabLayout().getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) out.add(((TextView) strip.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * A scroller child is either the wanted view itself, as for the profile page, or a view whose
     * tag holds it, as for a cover holder. A title filter casts to SectionCoverViewHolder, so it
     * works only with that type. The result is null when no matching page is attached, which is
     * why the create test scrolls to page 4 first.
     */
    View page(Class<?> type, String title) {
        for (int i = 0; i < act.getBoardScroller().getChildCount(); i++) {
            View v = act.getBoardScroller().getChildAt(i);
            Object o = type.isInstance(v) ? v : v.getTag();
            if (type.isInstance(o) && (title == null || title.equals(((SectionCoverViewHolder) o).getSection().getTitle()))) return v;
        }
        return null;
    }

    SectionCoverViewHolder cover(String title) {
        return (SectionCoverViewHolder) page(SectionCoverViewHolder.class, title).getTag();
    }

    /**
     * Counts only VISIBLE labels, so unused label slots are left out.
     */
    static List<String> labels(SectionCoverViewHolder c) {
        List<String> out = new ArrayList<>();
        for (TextView t : c.getTopicLabels()) if (t.getVisibility() == VISIBLE) out.add(t.getText().toString());
        return out;
    }

    /**
     * Reads Glide's private field "model" from the GenericRequest kept in the image view's tag,
     * i.e. the object the request loads, which here is a URL string or null.
     */
    static Object model(ImageView v) throws Exception {
        Field f = GenericRequest.class.getDeclaredField("model");
        f.setAccessible(true);
        return f.get(v.getTag());
    }

    @Test // profile page, a cover per section, create page; tab titles, topic labels, cover image, avatar
    public void showsBoardsFromServer() throws Exception {
        start();
        // The profile tab shows the account name, board tabs show their titles in upper case, and
        // the create-board page comes last.
        assertEquals(Arrays.asList("Ada Lovelace", "ADA LOVELACE", "TECH NOTES", "WEEKEND TRIPS", act.getString(R.string.create_board)), tabs());
        assertNotNull(page(ProfilePresenter.class, null));
        SectionCoverViewHolder c = cover("Tech Notes");
        assertEquals(Arrays.asList("Technology", "Science", "Space"), labels(c));
        ImageView image = c.getBackgroundImageView().getRegularImageView();
        ImageView avatar = act.findViewById(R.id.navigation_avatar_image_view);
        // Both images load from paths under the server URL: the cover's picture and the account
        // avatar.
        assertEquals(server.url() + "img/chip.png", model(image));
        assertEquals(server.url() + "img/ada.png", model(avatar));
        // The cover must end up with a GlideDrawable and the avatar's request must report
        // complete.
        await(() -> image.getDrawable() instanceof GlideDrawable && ((GenericRequest) avatar.getTag()).isComplete());
    }

    @Test // the spinner shows while the board fetches, then the cover reloads
    public void refreshesBoardFromCover() {
        start();
        SectionCoverViewHolder c = cover("Tech Notes");
        ImageView image = c.getBackgroundImageView().getRegularImageView();
        View spinner = c.itemView.findViewById(R.id.refresh_spinner);
        await(() -> image.getDrawable() != null);
        // Clearing the first drawable means the next await passes only on a reload caused by the
        // refresh.
        image.setImageDrawable(null);
        c.getRefreshButton().performClick();
        // Checked straight after the click, before the looper runs: the spinner replaces the
        // button while the board is fetched.
        shown(VISIBLE, spinner);
        shown(INVISIBLE, c.getRefreshButton());
        await(() -> !c.getSection().isFetching() && image.getDrawable() != null);
        shown(INVISIBLE, spinner);
        shown(VISIBLE, c.getRefreshButton());
    }

    @Test // long click, confirm, removed on the server, list reloads without it
    public void removesBoardOnLongClick() {
        start();
        assertTrue(cover("Tech Notes").itemView.performLongClick());
        // Confirms the removal dialog; the page count falls from 5 to 4 once the reloaded list
        // arrives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> act.getBoardPagerAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Ada Lovelace", "ADA LOVELACE", "WEEKEND TRIPS", act.getString(R.string.create_board)), tabs());
    }

    @Test // edit sheet with title, topics, suggestions; search focus hides, back resets; back closes
    public void editsBoardInBottomSheet() {
        start();
        cover("Tech Notes").getEditButton().performClick();
        assertTrue(act.getEditBoardBottomSheet().isSheetShowing());
        // Child 1 of the bottom sheet is the customize view.
        BoardCustomizeView v = (BoardCustomizeView) act.getEditBoardBottomSheet().getChildAt(1);
        assertEquals("Tech Notes", v.getBoardTitleView().getText().toString());
        assertEquals(3, v.getTopicPicker().getTopics().size());
        // The suggestions picker is added as a second child only after its fetch returns, hence
        // the wait.
        await(() -> v.getDynamicLayout().getChildCount() == 2);
        List<Section> suggested = ((TopicPicker) v.getDynamicLayout().getChildAt(1)).getTopics();
        assertEquals(9, suggested.size());
        assertEquals("Design", suggested.get(0).getTitle());
        // Focus in the search bar hides the title and the dynamic area (GONE); the back button
        // then clears the text, drops the focus and shows both again.
        assertTrue(v.getSearchBar().requestFocus());
        shown(GONE, v.getBoardTitleView(), v.getDynamicLayout());
        v.getSearchBar().setText("sci");
        v.getNavBackButton().performClick();
        assertEquals("", v.getSearchBar().getText().toString());
        assertFalse(v.getSearchBar().hasFocus());
        shown(VISIBLE, v.getBoardTitleView(), v.getDynamicLayout());
        // With the sheet open, back closes the sheet instead of leaving the activity.
        act.onBackPressed();
        assertFalse(act.getEditBoardBottomSheet().isSheetShowing());
    }

    @Test // blank title disabled; a failed create toasts and re-enables; a created board joins the list
    public void createsBoardFromLastPage() {
        start();
        // Index 4 is the create page, the last of five; idle lets the scroller attach it.
        act.getBoardScroller().setCurrentItem(4, false);
        idle();
        BoardCreatorView creator = (BoardCreatorView) page(BoardCreatorView.class, null);
        EditText title = (EditText) creator.getChildAt(0);
        View button = creator.getChildAt(1);
        // A title of only spaces counts as blank and keeps the button disabled.
        title.setText("  ");
        assertFalse(button.isEnabled());
        title.setText("Road Trips");
        // With the server URL pointing where the create request fails, the button stays disabled
        // while the request runs, then comes back on with the failure toast.
        setServer("http://127.0.0.1:1/");
        button.performClick();
        assertFalse(button.isEnabled());
        await(button::isEnabled);
        assertEquals(act.getString(R.string.gui_board_create_failed), ShadowToast.getTextOfLatestToast());
        // After the URL is restored, the second create succeeds: six pages, with the new board's
        // upper-case tab at index 4, just before the create page.
        setServer(server.url());
        button.performClick();
        await(() -> act.getBoardPagerAdapter().getCount() == 6);
        assertEquals("ROAD TRIPS", tabs().get(4));
    }

    @Test // a tapped cover opens in the flip view at item 1; back, or flipping to page 0, closes it
    public void opensBoardInFlipView() {
        start();
        FlipView flip = act.getFlipView();
        // Round 0 closes the board with back and round 1 by flipping to page 0. Both must hide the
        // flip view and drop its adapter, and the second round shows that a closed flip view opens
        // again.
        for (int round = 0; round < 2; round++) {
            SectionCoverViewHolder c = cover("Tech Notes");
            c.itemView.performClick();
            shown(VISIBLE, flip);
            assertSame(c.getSection(), act.getSectionPresenter().getSection());
            // Opening settles on item 1, so page 0 sits before the board and is how round 1 closes
            // it.
            await(() -> flip.getCurrentItem() == 1);
            if (round == 0) act.onBackPressed();
            else flip.setCurrentItem(0, true);
            idle();
            shown(GONE, flip);
            assertNull(flip.getAdapter());
        }
        // another board tapped while the last one collapses stays open
        cover("Tech Notes").itemView.performClick();
        // No idle between back and the next tap: the second board is tapped while the first is
        // still closing, and it must stay open without the activity finishing.
        act.onBackPressed();
        cover("Weekend Trips").itemView.performClick();
        idle();
        shown(VISIBLE, flip);
        assertNotNull(flip.getAdapter());
        assertFalse(act.isFinishing());
    }

    @Test // profile page and header swap, navigation buttons, back to the default tab then out
    public void profilePageBackAndNavigation() {
        start();
        // The avatar jumps to page 0 and shows the profile header in place of the regular one.
        act.findViewById(R.id.navigation_avatar_image_view).performClick();
        idle();
        assertEquals(0, act.getBoardScroller().getCurrentItem());
        shown(INVISIBLE, act.getRegularHeader());
        shown(VISIBLE, act.getProfileHeader());
        FlipView profile = (FlipView) page(ProfilePresenter.class, null);
        // The profile page is a FlipView whose content is ready once its adapter has more than one
        // page.
        await(() -> profile.getAdapter() != null && profile.getAdapter().getCount() > 1);
        // ids and types are parallel arrays. The first two buttons open SettingsActivity, the
        // third UpdateAccountActivity, and the rest GenericFragmentActivity with the given
        // EXTRA_TYPE. A 0 entry matches the default getIntExtra returns when no type is sent.
        int[] ids = {R.id.navigation_item_settings, R.id.header_settings_button, R.id.header_rename_button, R.id.profile_find_friends_button, R.id.notifications_button, R.id.search_button, R.id.toc_button};
        int[] types = {0, 0, 0, GenericFragmentActivity.TYPE_FIND_FRIENDS, GenericFragmentActivity.TYPE_NOTIFICATIONS,
                GenericFragmentActivity.TYPE_SEARCH, GenericFragmentActivity.TYPE_CONTENTS};
        for (int i = 0; i < ids.length; i++) {
            act.findViewById(ids[i]).performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            Class<?> screen = i < 2 ? SettingsActivity.class : i == 2 ? UpdateAccountActivity.class : GenericFragmentActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra(GenericFragmentActivity.EXTRA_TYPE, 0));
        }
        // The first back from the profile goes to the default tab and the regular header; only the
        // second back finishes the activity.
        act.onBackPressed();
        idle();
        assertEquals(BoardConstantsKt.DEFAULT_BOARD_TAB, act.getBoardScroller().getCurrentItem());
        shown(VISIBLE, act.getRegularHeader());
        shown(INVISIBLE, act.getProfileHeader());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test // recreated on the profile page the profile header shows, on a board the regular one; old pages let go
    public void headersAfterRecreate() {
        start();
        // Page 0 and page 2 are each saved across recreate(). The new instance replaces act, and
        // ctl now drives it, so teardown destroys the new one.
        for (int page : new int[]{0, 2}) {
            act.getBoardScroller().setCurrentItem(page, false);
            idle();
            act = ctl.recreate().get();
            await(() -> act.getBoardPagerAdapter().getCount() == 5);
            idle();
            shown(page == 0 ? INVISIBLE : VISIBLE, act.getRegularHeader());
            shown(page == 0 ? VISIBLE : INVISIBLE, act.getProfileHeader());
        }
    }

    @Test // profile title and avatar without a named account; page positions with no boards
    public void pageTitleAndPositionRules() throws Exception {
        // A user with only an id replaces the signed-in one before start. The profile tab then
        // reads create_account, and the avatar has no request model and shows the default
        // drawable.
        FlipboardManager.instance.setUser(new User("1001"));
        start();
        String create = act.getString(R.string.create_account);
        assertEquals(create, tabs().get(0));
        ImageView avatar = act.findViewById(R.id.navigation_avatar_image_view);
        assertNull(model(avatar));
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // An account with null fields still leaves the profile title as create_account.
        // isProfilePosition is true for 0 only.
        FlipboardManager.instance.user.addAccount(new Account("flipboard", null, null, null));
        BoardPagerAdapter a = act.getBoardPagerAdapter();
        assertEquals(create, a.getPageTitle(0));
        assertTrue(BoardPagerAdapter.isProfilePosition(0));
        assertFalse(BoardPagerAdapter.isProfilePosition(1));
        // With no sections left, the count drops to 2: the profile page and the create page, at
        // index 1.
        a.setSections(new ArrayList<>());
        a.notifyDataSetChanged();
        assertEquals(2, a.getCount());
        assertEquals(act.getString(R.string.create_board), a.getPageTitle(1));
    }

    @Test // at most four distinct topic labels, none without topics; default image without a usable cover
    public void coverLabelAndImageRules() throws Exception {
        start();
        // Mixed gets six topics, "A B A C D E", each with its own remoteid. Labels skip the
        // repeated title and stop at four: A, B, C, D, with E cut off. Plain has no topics, so it
        // shows no labels and its topics label is GONE.
        BoardInfo mixed = new BoardInfo(), plain = new BoardInfo();
        mixed.title = "Mixed";
        plain.title = "Plain";
        mixed.topics = new ArrayList<>();
        for (String t : "A B A C D E".split(" ")) {
            TopicInfo topic = new TopicInfo();
            topic.remoteid = "topic/" + mixed.topics.size();
            topic.title = t;
            mixed.topics.add(topic);
        }
        mixed.coverItem = new FeedItem();
        mixed.coverItem.image = new Image();
        // An unusable cover URL and a missing cover both fall back to the config's default
        // magazine image URL.
        mixed.coverItem.image.url = "not a url";
        act.getBoardPagerAdapter().setSections(Arrays.asList(new Section(mixed), new Section(plain)));
        act.getBoardPagerAdapter().notifyDataSetChanged();
        idle();
        SectionCoverViewHolder c = cover("Mixed"), empty = cover("Plain");
        assertEquals(Arrays.asList("A", "B", "C", "D"), labels(c));
        assertEquals(new ArrayList<>(), labels(empty));
        shown(VISIBLE, c.getTopicsLabel());
        shown(GONE, empty.getTopicsLabel());
        String fallback = FlipboardManager.instance.config().DefaultMagazineImageURLString;
        assertEquals(fallback, model(c.getBackgroundImageView().getRegularImageView()));
        assertEquals(fallback, model(empty.getBackgroundImageView().getRegularImageView()));
    }

    @Test // a topic dropped or added in the sheet is saved on the server, in the order picked; the cover shows it after the reload
    public void savesEditedTopics() {
        start();
        cover("Tech Notes").getEditButton().performClick();
        BoardCustomizeView v = (BoardCustomizeView) act.getEditBoardBottomSheet().getChildAt(1);
        ((ViewGroup) v.getTopicPicker().getChildAt(0)).getChildAt(1).performClick();
        await(() -> labels(cover("Tech Notes")).equals(Arrays.asList("Technology", "Space")));
        await(() -> v.getDynamicLayout().getChildCount() == 2);
        ((ViewGroup) ((ViewGroup) v.getDynamicLayout().getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        await(() -> labels(cover("Tech Notes")).equals(Arrays.asList("Technology", "Space", "Design")));
    }

    @Test // quick taps in the sheet are saved one after another, so the server keeps the last selection
    public void quickTopicTapsLeaveTheLastSelection() {
        start();
        cover("Tech Notes").getEditButton().performClick();
        BoardCustomizeView v = (BoardCustomizeView) act.getEditBoardBottomSheet().getChildAt(1);
        // The first picker row holds Technology, Science and Space, so tapping child 1 and then
        // child 0 leaves only Space.
        ViewGroup row = (ViewGroup) v.getTopicPicker().getChildAt(0);
        // The first save is held up on its way, as over a network whose delays vary.
        int[] saves = {0};
        // The hook counts every action scheduled through RxJava from here on. The first is wrapped
        // to park 300 ms before running, and later ones pass through unchanged; the one-slot array
        // lets the lambda change the count.
        RxJavaHooks.setOnScheduleAction(a -> saves[0]++ > 0 ? a : () -> { LockSupport.parkNanos(300_000_000); a.call(); });
        row.getChildAt(1).performClick();
        row.getChildAt(0).performClick();
        // Resetting after the clicks does not undo the delay on the action already wrapped.
        RxJavaHooks.reset();
        // Waits at least 600 ms, twice the hold, so a late first save would have reached the
        // server by the time the labels are checked; they still have to read only Space.
        long end = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > end && labels(cover("Tech Notes")).equals(List.of("Space")));
    }

    @Test // a new board's cover shows the default picture shipped with the app
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newBoardShowsDefaultCover() {
        start();
        // Creates a board with no topics directly on the server and blocks until it is made, then
        // asks the activity to reload the list.
        FlapClient.createBoard("Empty", new ArrayList<>()).toBlocking().single();
        act.refreshBoards();
        await(() -> act.getBoardPagerAdapter().getCount() == 6);
        act.getBoardScroller().setCurrentItem(4, false);
        idle();
        ImageView image = cover("Empty").getBackgroundImageView().getRegularImageView();
        await(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        // Compares the first pixel with a fixed colour expected of the bundled default picture.
        assertEquals(0xff9c9e9c, ((GlideBitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test // a different section picked from an open board's header opens
    public void opensSubsectionPickedFromBoard() {
        start();
        cover("Tech Notes").itemView.performClick();
        FlipView flip = act.getFlipView();
        await(() -> flip.getCurrentItem() == 1);
        // The header click starts SubsectionActivity. That activity is built from the intent, item
        // 1 is picked, and its own result code and intent go back to the board activity, which
        // must then open topic/science.
        flip.getCurrentView().findViewById(R.id.section_header).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        SubsectionActivity picker = Robolectric.buildActivity(SubsectionActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(act).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("topic/science", shadowOf(act).getNextStartedActivity().getStringExtra(GenericFragmentActivity.EXTRA_SECTION_ID));
    }
}
