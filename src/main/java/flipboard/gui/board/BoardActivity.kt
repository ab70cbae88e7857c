/*
 * Shows the user's boards in a tabbed pager with the profile section in front of them, and opens a
 * tapped board in a flip view that grows out of the tapped item and collapses back to it when
 * closed. Item taps, long presses and edit requests reach this activity through three lambdas
 * handed to the pager adapter. Three fields tie opening and closing together: the tapped item's
 * bounds, the bound presenter and the hidden flag. Item clicks, hideFlipView, back presses,
 * activity results and onDestroy all read or change them. Every reload goes through refreshBoards,
 * which rebuilds the adapter's section list and re-attaches the tabs.
 */
package flipboard.gui.board

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import butterknife.bindView

import com.flipboard.bottomsheet.BottomSheetLayout

import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.SettingsActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.app.R
import flipboard.app.flipping.ViewScreenshotCreator
import flipboard.flip.FlipView
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.section.Grouper
import flipboard.gui.section.SectionViewPresenter
import flipboard.gui.section.darkHeaderTag
import flipboard.gui.section.subsectionRequestCode
import flipboard.gui.tabs.SlidingTabLayout
import flipboard.model.TopicInfo
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.getColorCompat
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.rx.OneByOne
import flipboard.toolbox.rx.SubscriberAdapter
import flipboard.util.ActivityUtil
import flipboard.util.Load

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@SuppressLint("NewApi")
class BoardActivity : FlipboardActivity(), BoardCreatorView.OnCreateBoardListener {

    lateinit var boardPagerAdapter: BoardPagerAdapter
    lateinit var root: View
    var sectionPresenter: SectionViewPresenter? = null
    // False while a board is opened in the flip view
    private var flipViewHidden = true
    /**
     * Bounds of the last tapped item relative to root, recorded on open so the collapse in
     * hideFlipView returns to the same place; null until a board is opened, and read as an empty
     * Rect then.
     */
    private var flipRect: Rect? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)

        root = layoutInflater.inflate(R.layout.activity_board, null)
        setContentView(root)

        // Opens a board. The tapped item is captured as a bitmap and installed as the paginator's
        // loading group, so the flip view shows the cover until content arrives. Any previous
        // presenter is unbound before the new one binds, so only one presenter drives flipView at
        // a time.
        val itemClickListener: (Section, View) -> Unit = { section, itemView ->
            FlipboardManager.instance.user.onSectionOpened(section)
            val fallbackColor = resources.getColorCompat(R.color.transparent)
            val screenshot = ViewScreenshotCreator.create(this, fallbackColor).takeScreenshot(itemView)
            flipView.setFallbackBackgroundColor(resources.getColorCompat(R.color.transparent))
            sectionPresenter?.unbind()
            val presenter = SectionViewPresenter("boards", false, section, null, { this })
            presenter.paginator.loadingGroup = Grouper.createScreenshotGroup(screenshot.backingBitmap)
            presenter.needsScrollToFirst = true
            presenter.bind(flipView)
            sectionPresenter = presenter
            flipView.visibility = View.VISIBLE
            flipRect = AndroidUtil.getRelativeRect(itemView, root)
            // Grow the flip view out of the tapped item
            flipView.expandFrom(flipRect ?: Rect(), BOARD_FLIP_ANIMATION_DELAY)
            flipViewHidden = false
        }

        // Returning true consumes the long press. Removal runs only after the user confirms, and
        // its result arrives on the main thread, where the observer calls refreshBoards so the
        // removed board disappears.
        val longClickListener: (Section) -> Boolean = { section ->
            val alertDialogBuilder = FLAlertDialog.Builder(this)
                    .setMessage(getString(R.string.board_long_click_alert_message))
                    .setPositiveButton(R.string.remove, DialogInterface.OnClickListener { _, _ ->
                        FlapClient.removeBoard(section.remoteId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(LongClickAlertDialogObserver(this))
                    })
                    .setNegativeButton(R.string.cancel, null)
            showAlertDialog(alertDialogBuilder)
            true
        }

        // Builds a fresh customize view for each edit request, inflated against the bottom sheet
        // without attaching it, and shows it in the sheet. The topic picker gets only the
        // section's topic subsections and a width of screen width minus the view's horizontal
        // padding, e.g. 1080 − 48 − 48 = 984 px.
        val onEditBoardListener: (Section) -> Unit = { section ->
            val customizeBoardView = layoutInflater.inflate(R.layout.board_edit_layout, editBoardBottomSheet, false) as BoardCustomizeView
            customizeBoardView.setOnSearchTopicButtonClick(View.OnClickListener {
                // Expands the sheet past its peek height so search results have the full sheet.
                editBoardBottomSheet.expandSheet()
            })
            customizeBoardView.section = section
            customizeBoardView.boardTitleView.text = section.title
            section.subsections.filter { it.isTopic }.let { topics ->
                customizeBoardView.topicPicker.setTopics(topics, AndroidUtil.getScreenWidth(customizeBoardView.context as Activity) - customizeBoardView.paddingLeft - customizeBoardView.paddingRight)
            }
            customizeBoardView.topicPicker.onSelectedTopicsChangedListener = customizeBoardView
            customizeBoardView.searchBar.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // While the search bar has focus the title and dynamic layout are hidden;
                    // losing focus restores both.
                    customizeBoardView.boardTitleView.visibility = View.GONE
                    customizeBoardView.dynamicLayout.visibility = View.GONE
                } else {
                    customizeBoardView.boardTitleView.visibility = View.VISIBLE
                    customizeBoardView.dynamicLayout.visibility = View.VISIBLE
                }
            }
            customizeBoardView.searchBar.setSearchResultObserver(customizeBoardView)
            customizeBoardView.navBackButton.setOnClickListener {
                // The back button in the sheet clears the search rather than closing the sheet.
                customizeBoardView.searchBar.reset()
            }
            FlapClient.getTopicSuggestions(section.title).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<List<TopicInfo>>() {
                override fun onNext(topics: List<TopicInfo>) {
                    // Suggestions are fetched by the board's title and delivered on the main
                    // thread, so they can be set on the view directly.
                    customizeBoardView.setSuggestedTopics(topics)
                }
            })
            editBoardBottomSheet.setPeekSheetTranslation((AndroidUtil.getScreenHeight() * 2 / 3).toFloat())
            editBoardBottomSheet.showWithSheetView(customizeBoardView)
        }

        boardScroller.setPageMargin(resources.getDimensionPixelSize(R.dimen.board_activity_view_pager_margin))
        // With clipToPadding off, pages can draw into the pager's padding area instead of being
        // cut at it.
        boardScroller.clipToPadding = false
        boardPagerAdapter = BoardPagerAdapter(this, boardScroller, itemClickListener, longClickListener, onEditBoardListener, this)
        boardScroller.adapter = boardPagerAdapter
        // Called again after every reload so the tabs match the adapter's current sections.
        slidingTabLayout.setViewPager(1, boardScroller, boardPagerAdapter)

        swipeBackEnabled = false
        flipView.setOnFlipStateChangeListener(object : FlipView.OnFlipStateChangeListener {
            override fun onFlipStateChanged(state: FlipView.FlipState) {
                // Flipping back to the first page while animating closes the board, the same as a
                // back press.
                if (state == FlipView.FlipState.ANIMATING && flipView.currentItem == 0) {
                    hideFlipView()
                }
            }
        })
        settingsButton.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        profileSettingsButton.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        profileEditAccount.setOnClickListener { startActivity(Intent(this, UpdateAccountActivity::class.java)) }
        profileFindFriendsButton.setOnClickListener { ActivityUtil.showFindFriends(this, FlipboardManager.instance.user.uid, "profile") }
        notificationsButton.setOnClickListener { startActivity(GenericFragmentActivity.createIntent(this, null, GenericFragmentActivity.TYPE_NOTIFICATIONS, "boards")) }
        searchButton.setOnClickListener { startActivity(GenericFragmentActivity.createIntent(this, null, GenericFragmentActivity.TYPE_SEARCH, "boards")) }
        tocButton.setOnClickListener { startActivity(GenericFragmentActivity.createIntent(this, null, GenericFragmentActivity.TYPE_CONTENTS, "boards")) }
        // The avatar jumps straight to the profile tab.
        userAvatarView.setOnClickListener { boardScroller.currentItem = PROFILE_BOARD_TAB }
        val user = FlipboardManager.instance.user
        val account = user?.getAccount("flipboard")
        val avatar = account?.avatarUrl
        // Both avatars load the same URL with the same placeholder and circle crop.
        Load.with(this).placeholder(R.drawable.avatar_default).load(avatar).circle().into(userAvatarView)
        Load.with(this).placeholder(R.drawable.avatar_default).load(avatar).circle().into(profileHeaderAvatar)
        refreshBoards()

        // On a fresh start the pager goes to the default tab; on recreation the profile header is
        // shown directly, without animation, if the pager already sits on the profile position.
        if (savedInstanceState == null) {
            boardScroller.currentItem = DEFAULT_BOARD_TAB
        } else if (BoardPagerAdapter.isProfilePosition(boardScroller.currentItem)) {
            regularHeader.visibility = View.INVISIBLE
            profileHeader.visibility = View.VISIBLE
        }
        // Swap the regular header and the profile header when paging to or from the profile
        boardScroller.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                // nothing to do
            }

            // The page that was showing before the current selection; it starts from the pager's
            // position when the listener is created.
            private var wasProfilePage = BoardPagerAdapter.isProfilePosition(boardScroller.currentItem)

            override fun onPageSelected(position: Int) {
                val showProfileHeader = BoardPagerAdapter.isProfilePosition(position)
                if (wasProfilePage != showProfileHeader) {
                    // Puts both headers in their start state before animating. Leaving the profile
                    // page, for example, takes the regular header from alpha 0 to 1 and the
                    // profile header from 0 to −width, over 300 ms.
                    regularHeader.alpha = if (wasProfilePage) 0f else 1f
                    profileHeader.translationX = if (wasProfilePage) 0f else -(profileHeader.width.toFloat())
                    regularHeader.visibility = View.VISIBLE
                    profileHeader.visibility = View.VISIBLE
                    regularHeader.animate().setDuration(300).alpha(if (showProfileHeader) 0f else 1f).start()
                    profileHeader.animate().setDuration(300).translationX(if (!showProfileHeader) -(profileHeader.width.toFloat()) else 0f).withEndAction {
                        // INVISIBLE rather than GONE, so the hidden header keeps its layout space
                        // for the next swap.
                        regularHeader.visibility = if (showProfileHeader) View.INVISIBLE else View.VISIBLE
                        profileHeader.visibility = if (!showProfileHeader) View.INVISIBLE else View.VISIBLE
                    }.start()
                }

                wasProfilePage = showProfileHeader
            }
        })

        FlipboardManager.instance.trackScreen(getScreenInfo())
    }

    /**
     * Reloads the profile section and the board list. Boards are fetched on the io scheduler, each
     * result is wrapped in a Section, and toList delivers them as one list on the main thread.
     */
    fun refreshBoards() {
        FlipboardManager.instance.user.profileSection.fetchNew(false)
        FlapClient.getClient().boards
                .subscribeOn(Schedulers.io())
                .map { it.results }
                .flatMap(OneByOne())
                .map { Section(it) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SubscriberAdapter<List<Section>>() {
                    override fun onNext(value: List<Section>) {
                        // The profile section always takes index 0, so boards sit one position
                        // later in the adapter. An empty result still leaves the profile page.
                        val mutableBoardList = mutableListOf<Section>(FlipboardManager.instance.user.profileSection)
                        mutableBoardList.addAll(value)
                        boardPagerAdapter.sections = mutableBoardList
                        boardPagerAdapter.notifyDataSetChanged()
                        slidingTabLayout.setViewPager(1, boardScroller, boardPagerAdapter)
                    }
                })
    }

    /**
     * Refresh requests go through the same reload path as a board removal.
     */
    override fun onRefresh() {
        refreshBoards()
    }

    override fun getNavFrom() = "boards"

    /**
     * Back closes the innermost layer first: an open board, then the edit sheet, then any
     * non-default tab. Only then does the activity finish.
     */
    override fun onBackPressed() {
        when {
            !flipViewHidden -> hideFlipView()
            editBoardBottomSheet.isSheetShowing() -> editBoardBottomSheet.dismissSheet()
            boardScroller.currentItem != DEFAULT_BOARD_TAB -> boardScroller.currentItem = DEFAULT_BOARD_TAB
            else -> super.onBackPressed()
        }
    }

    /**
     * Disabling flipView blocks input during the collapse; the delayed block below enables it
     * again.
     */
    private fun hideFlipView() {
        flipView.setEnabled(false)
        flipView.setCurrentItem(0, true)
        flipView.collapseTo(flipRect ?: Rect(), BOARD_FLIP_ANIMATION_DELAY)
        flipViewHidden = true
        // Teardown waits 900 ms so the collapse can play on the still-bound view. Then the
        // presenter is released, the adapter cleared and input re-enabled. A board opened in the
        // meantime has released this presenter itself, and keeps its own presenter and view.
        val closingPresenter = sectionPresenter
        flipView.postDelayed({
            if (sectionPresenter === closingPresenter) {
                sectionPresenter?.unbind()
                flipView.visibility = View.GONE
                flipView.adapter = null
            }
            flipView.setEnabled(true)
        }, 900L)
    }

    /** A different section picked in SubsectionActivity from the open board's header opens, as in SectionViewFragment. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Local copy, so the null check holds for the whole block.
        val presenter = sectionPresenter
        if (presenter != null && requestCode == subsectionRequestCode()) {
            // Resets the header view that launched the picker to its normal background; the
            // dark-tagged variant keeps header_background_selected.
            presenter.selectedView?.setBackgroundResource(if (darkHeaderTag() == presenter.selectedView?.tag) R.drawable.header_background_selected else R.drawable.header_background)
            presenter.selectedView = null
            val selectedSid = result?.getStringExtra("sid")
            // Opens only on RESULT_OK with a result whose sid names a section other than the open
            // board's.
            if (resultCode == Activity.RESULT_OK && result != null && !presenter.section.isSameSection(selectedSid)) {
                ActivityUtil.openSection(this, selectedSid, "Title", "Service", "image", "masthead")
            }
        }
        // super runs for every request code, including the subsection one handled above.
        super.onActivityResult(requestCode, resultCode, result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any bound presenter and detaches the pager adapter as the activity is
        // destroyed.
        sectionPresenter?.unbind()
        boardScroller.adapter = null
    }

    /**
     * bindView resolves each view lazily on first access, so these properties can be read only
     * after setContentView in onCreate.
     */
    val flipView: FlipView by bindView(R.id.flip_view)
    val boardScroller: ViewPager by bindView(R.id.board_activity_view_pager)
    val editBoardBottomSheet: BottomSheetLayout by bindView(R.id.edit_board_bottom_sheet)
    private val tocButton: View by bindView(R.id.toc_button)
    private val searchButton: View by bindView(R.id.search_button)
    private val settingsButton: View by bindView(R.id.navigation_item_settings)
    private val notificationsButton: View by bindView(R.id.notifications_button)
    private val userAvatarView: ImageView by bindView(R.id.navigation_avatar_image_view)
    val regularHeader: View by bindView(R.id.regular_header)
    val profileHeader: View by bindView(R.id.profile_header)
    private val profileHeaderAvatar: ImageView by bindView(R.id.header_avatar_image_view)
    private val profileSettingsButton: View by bindView(R.id.header_settings_button)
    private val profileEditAccount: View by bindView(R.id.header_rename_button)
    private val profileFindFriendsButton: View by bindView(R.id.profile_find_friends_button)
    val slidingTabLayout: SlidingTabLayout by bindView(R.id.board_activity_sliding_tabs)

    companion object {

        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent {
            val intent = Intent(context, BoardActivity::class.java)
            intent.putExtra(INTENT_NAV_FROM, navFrom)
            return intent
        }
    }
}
