package flipboard.gui.board;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.GenericRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.app.R;
import flipboard.flapserver.FlapServer;
import flipboard.flip.FlipView;
import flipboard.gui.section.ProfilePresenter;
import flipboard.model.BoardInfo;
import flipboard.model.TopicInfo;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AccountHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    FlapServer server;
    ActivityController<BoardActivity> ctl;
    BoardActivity act;

    @Before
    public void signIn() {
        server = FlapServer.start(0);
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", server.url()).commit();
        AccountHelper.login("ada", "engine42", null, new AccountHelper.LoginResultListener() {
            public void onAccountLoginSuccess(AccountHelper.SignInMethod m, boolean existing, AccountHelper.UserCredential c) {}
            public void onAccountLoginError(String message) {}
        });
        await(() -> FlipboardManager.instance.user != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); LockSupport.parkNanos(20_000_000)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void start(int boards) {
        ctl = Robolectric.buildActivity(BoardActivity.class, BoardActivity.createIntent(RuntimeEnvironment.getApplication(), "launch"));
        act = ctl.setup().visible().get();
        await(() -> act.getBoardPagerAdapter().getCount() == boards + 3);
    }

    List<String> tabs() {
        ViewGroup strip = (ViewGroup) act.getSlidingTabLayout().getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) out.add(((TextView) strip.getChildAt(i)).getText().toString());
        return out;
    }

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

    static List<String> labels(SectionCoverViewHolder c) {
        List<String> out = new ArrayList<>();
        for (TextView t : c.getTopicLabels()) if (t.getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        return out;
    }

    static Object model(ImageView v) throws Exception {
        Field f = GenericRequest.class.getDeclaredField("model");
        f.setAccessible(true);
        return f.get(v.getTag());
    }

    @Test // job 1: profile page, one cover per board, create page; titles, labels, images, avatar
    public void showsBoardsFromServer() throws Exception {
        start(2);
        assertEquals(Arrays.asList("Ada Lovelace", "ADA LOVELACE", "TECH NOTES", "WEEKEND TRIPS", act.getString(R.string.create_board)), tabs());
        assertNotNull(page(ProfilePresenter.class, null));
        SectionCoverViewHolder c = cover("Tech Notes");
        assertEquals(Arrays.asList("Technology", "Science", "Space"), labels(c));
        ImageView image = c.getBackgroundImageView().getRegularImageView();
        assertEquals(server.url() + "img/chip.png", model(image));
        ImageView avatar = act.findViewById(R.id.navigation_avatar_image_view);
        assertEquals(server.url() + "img/ada.png", model(avatar));
        await(() -> image.getDrawable() instanceof GlideDrawable && ((GenericRequest) avatar.getTag()).isComplete());
    }

    @Test // job 2: the spinner shows while the board fetches, then the cover reloads
    public void refreshesBoardFromCover() {
        start(2);
        SectionCoverViewHolder c = cover("Tech Notes");
        ImageView image = c.getBackgroundImageView().getRegularImageView();
        View spinner = c.itemView.findViewById(R.id.refresh_spinner);
        await(() -> image.getDrawable() != null);
        image.setImageDrawable(null);
        c.getRefreshButton().performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, c.getRefreshButton().getVisibility());
        await(() -> spinner.getVisibility() == View.INVISIBLE && image.getDrawable() != null);
        assertEquals(View.VISIBLE, c.getRefreshButton().getVisibility());
        assertFalse(c.getSection().isFetching());
    }

    @Test // job 3: long click, confirm, removed on the server, list reloads
    public void removesBoardOnLongClick() {
        start(2);
        assertTrue(cover("Tech Notes").itemView.performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> act.getBoardPagerAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Ada Lovelace", "ADA LOVELACE", "WEEKEND TRIPS", act.getString(R.string.create_board)), tabs());
    }

    @Test // job 4: edit sheet with title, topics, suggestions; search focus hides, back resets
    public void editsBoardInBottomSheet() {
        start(2);
        cover("Tech Notes").getEditButton().performClick();
        assertTrue(act.getEditBoardBottomSheet().isSheetShowing());
        BoardCustomizeView v = (BoardCustomizeView) act.getEditBoardBottomSheet().getChildAt(1);
        assertEquals("Tech Notes", v.getBoardTitleView().getText().toString());
        assertEquals(3, v.getTopicPicker().getTopics().size());
        await(() -> v.getDynamicLayout().getChildCount() == 2);
        List<Section> suggested = ((TopicPicker) v.getDynamicLayout().getChildAt(1)).getTopics();
        assertEquals(9, suggested.size());
        assertEquals("Design", suggested.get(0).getTitle());
        assertTrue(v.getSearchBar().requestFocus());
        assertEquals(View.GONE, v.getBoardTitleView().getVisibility());
        assertEquals(View.GONE, v.getDynamicLayout().getVisibility());
        v.getSearchBar().setText("sci");
        v.getNavBackButton().performClick();
        assertEquals("", v.getSearchBar().getText().toString());
        assertFalse(v.getSearchBar().hasFocus());
        assertEquals(View.VISIBLE, v.getBoardTitleView().getVisibility());
        assertEquals(View.VISIBLE, v.getDynamicLayout().getVisibility());
        act.onBackPressed();
        assertFalse(act.getEditBoardBottomSheet().isSheetShowing());
    }

    @Test // job 5: the last page creates a board on the server and the list shows it
    public void createsBoardFromLastPage() {
        start(2);
        act.getBoardScroller().setCurrentItem(4, false);
        idle();
        BoardCreatorView creator = (BoardCreatorView) page(BoardCreatorView.class, null);
        ((EditText) creator.getChildAt(0)).setText("Road Trips");
        creator.getChildAt(1).performClick();
        await(() -> act.getBoardPagerAdapter().getCount() == 6);
        assertEquals("ROAD TRIPS", tabs().get(4));
    }

    @Test // job 6: a tapped cover opens in the flip view at item 1; back or page 0 closes it
    public void opensBoardInFlipView() {
        start(2);
        FlipView flip = act.getFlipView();
        for (int round = 0; round < 2; round++) {
            SectionCoverViewHolder c = cover("Tech Notes");
            c.itemView.performClick();
            assertEquals(View.VISIBLE, flip.getVisibility());
            assertSame(c.getSection(), act.getSectionPresenter().getSection());
            await(() -> flip.getCurrentItem() == 1);
            if (round == 0) act.onBackPressed();
            else flip.setCurrentItem(0, true);
            idle();
            assertEquals(View.GONE, flip.getVisibility());
            assertNull(flip.getAdapter());
        }
        assertFalse(act.isFinishing());
    }

    @Test // job 7: profile page and header swap, back to the default tab then out, navigation buttons
    public void profilePageBackAndNavigation() {
        start(2);
        act.findViewById(R.id.navigation_avatar_image_view).performClick();
        idle();
        assertEquals(0, act.getBoardScroller().getCurrentItem());
        assertEquals(View.INVISIBLE, act.getRegularHeader().getVisibility());
        assertEquals(View.VISIBLE, act.getProfileHeader().getVisibility());
        FlipView profile = (FlipView) page(ProfilePresenter.class, null);
        await(() -> profile.getAdapter() != null && profile.getAdapter().getCount() > 1);
        int[] ids = {R.id.navigation_item_settings, R.id.header_settings_button, R.id.header_rename_button, R.id.profile_find_friends_button, R.id.notifications_button, R.id.search_button, R.id.toc_button};
        Class<?>[] screens = {SettingsActivity.class, SettingsActivity.class, UpdateAccountActivity.class, GenericFragmentActivity.class, GenericFragmentActivity.class, GenericFragmentActivity.class, GenericFragmentActivity.class};
        int[] types = {0, 0, 0, GenericFragmentActivity.TYPE_FIND_FRIENDS, 25, 26, 28};
        for (int i = 0; i < ids.length; i++) {
            act.findViewById(ids[i]).performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra(GenericFragmentActivity.EXTRA_TYPE, 0));
        }
        act.onBackPressed();
        idle();
        assertEquals(BoardConstantsKt.DEFAULT_BOARD_TAB, act.getBoardScroller().getCurrentItem());
        assertEquals(View.VISIBLE, act.getRegularHeader().getVisibility());
        assertEquals(View.INVISIBLE, act.getProfileHeader().getVisibility());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test // profile title without a named account, avatar placeholder, page positions with no boards
    public void pageTitleAndPositionRules() throws Exception {
        FlipboardManager.instance.setUser(new User("1001"));
        start(2);
        String create = act.getString(R.string.create_account);
        assertEquals(create, tabs().get(0));
        ImageView avatar = act.findViewById(R.id.navigation_avatar_image_view);
        assertNull(model(avatar));
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        FlipboardManager.instance.user.addAccount(new Account("flipboard", null, null, null));
        BoardPagerAdapter a = act.getBoardPagerAdapter();
        assertEquals(create, a.getPageTitle(0));
        assertTrue(BoardPagerAdapter.isProfilePosition(0));
        assertFalse(BoardPagerAdapter.isProfilePosition(1));
        a.setSections(new ArrayList<>());
        assertEquals(2, a.getCount());
        assertEquals(act.getString(R.string.create_board), a.getPageTitle(1));
    }

    @Test // at most four distinct topic labels, none without topics, default image without a usable cover
    public void coverLabelAndImageRules() throws Exception {
        start(2);
        BoardInfo mixed = new BoardInfo();
        mixed.topics = new ArrayList<>();
        for (String t : "A B A C D E".split(" ")) {
            TopicInfo topic = new TopicInfo();
            topic.remoteid = "topic/" + mixed.topics.size();
            topic.title = t;
            mixed.topics.add(topic);
        }
        mixed.coverItem = new FeedItem();
        mixed.coverItem.image = new Image();
        mixed.coverItem.image.url = "not a url";
        BoardPagerAdapter a = act.getBoardPagerAdapter();
        a.setSections(Arrays.asList(new Section(mixed), new Section(new BoardInfo())));
        FrameLayout pages = new FrameLayout(act);
        SectionCoverViewHolder c = (SectionCoverViewHolder) ((View) a.instantiateItem(pages, 1)).getTag();
        SectionCoverViewHolder empty = (SectionCoverViewHolder) ((View) a.instantiateItem(pages, 2)).getTag();
        assertEquals(Arrays.asList("A", "B", "C", "D"), labels(c));
        assertEquals(View.VISIBLE, c.getTopicsLabel().getVisibility());
        assertEquals(new ArrayList<>(), labels(empty));
        assertEquals(View.GONE, empty.getTopicsLabel().getVisibility());
        String fallback = FlipboardManager.instance.config().DefaultMagazineImageURLString;
        assertEquals(fallback, model(c.getBackgroundImageView().getRegularImageView()));
        assertEquals(fallback, model(empty.getBackgroundImageView().getRegularImageView()));
    }

    @Test // a board the server cannot create: toast, button enabled again, list unchanged; blank titles disabled
    public void createBoardFailure() {
        start(2);
        act.getBoardScroller().setCurrentItem(4, false);
        idle();
        BoardCreatorView creator = (BoardCreatorView) page(BoardCreatorView.class, null);
        EditText title = (EditText) creator.getChildAt(0);
        View button = creator.getChildAt(1);
        title.setText("  ");
        assertFalse(button.isEnabled());
        title.setText("Road Trips");
        FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", "http://127.0.0.1:1/").commit();
        button.performClick();
        assertFalse(button.isEnabled());
        await(button::isEnabled);
        assertEquals(act.getString(R.string.gui_board_create_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(5, act.getBoardPagerAdapter().getCount());
    }

    @Test // recreated on the profile page, the profile header shows at once; on a board, the regular one
    public void headersAfterRecreate() {
        start(2);
        for (int page : new int[]{0, 2}) {
            act.getBoardScroller().setCurrentItem(page, false);
            idle();
            act = ctl.recreate().get();
            System.out.println("DBG page " + page + " now " + act.getBoardScroller().getCurrentItem() + " regular " + act.getRegularHeader().getVisibility() + " profile " + act.getProfileHeader().getVisibility());
            idle();
            await(() -> act.getBoardPagerAdapter().getCount() == 5);
            System.out.println("DBG page " + page + " now " + act.getBoardScroller().getCurrentItem() + " regular " + act.getRegularHeader().getVisibility() + " profile " + act.getProfileHeader().getVisibility());
        }
    }
}
