/*
 * Turns each Group in groups into a page view on demand. instantiateItem wraps the content in a
 * FlippingContainer tagged with its Group, and getItemPosition uses that tag to tell the pager
 * whether the page still exists after groups change. Loading, screenshot and refresh pages are
 * single views. Every other type goes through regularPage, which stacks a header above an
 * AreaLayout that places ItemViews in the template's fractional areas. The owner supplies the
 * click, long-click, menu and subsection listeners; this adapter only attaches them.
 */
package flipboard.gui.section

import android.content.res.Configuration
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.app.flipping.FlippingContainer
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLMediaView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.Section
import flipboard.util.Load
import java.util.concurrent.atomic.AtomicInteger

/**
 * Pages for a FlipView: one page view per [Group]. A regular page has the section header and the
 * group's items, item i placed in area i of the group's template; each item view carries its
 * FeedItem as tag and sends clicks and long clicks to the presenter.
 */
class SectionViewAdapter(private val activity: FlipboardActivity, private val section: Section, positionCounter: AtomicInteger,
                         private val onClick: View.OnClickListener, private val onLongClick: View.OnLongClickListener,
                         private val onMenuItemClick: Toolbar.OnMenuItemClickListener?, private val onSubsectionClick: View.OnClickListener,
                         navFrom: String, private val allowOverflow: Boolean) : PagerAdapter() {
    /**
     * Assigning a new list does not notify the pager by itself. notifyDataSetChanged has to follow
     * so that the pages are checked again.
     */
    var groups: List<Group> = listOf()

    override fun getCount() = groups.size

    /**
     * The key object returned by instantiateItem is the page view itself, so identity is all that
     * needs comparing here.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    /**
     * Group does not override equals, so the lookup is by identity. A page whose Group object is
     * gone from the list gets POSITION_NONE and is rebuilt. Replacing every Group with a new
     * instance rebuilds every page.
     */
    override fun getItemPosition(obj: Any) = groups.indexOf((obj as View).tag).let { if (it < 0) POSITION_NONE else it }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val group = groups[position]
        val page = FlippingContainer(activity)
        page.tag = group
        page.setBackgroundColor(activity.resources.getColor(R.color.white))
        page.addView(when (group.type) {
            Group.Type.LOADING -> FrameLayout(activity).apply { addView(ProgressBar(activity), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER)) }
            // FIT_XY stretches the screenshot to fill the page, ignoring its aspect ratio.
            Group.Type.BOARD_SCREENSHOT -> ImageView(activity).apply { scaleType = ImageView.ScaleType.FIT_XY; setImageBitmap(group.screenshot) }
            Group.Type.REFRESH -> TextView(activity).apply {
                gravity = Gravity.CENTER
                setText(R.string.section_refresh)
                setOnClickListener { section.refresh(true) }
            }
            else -> regularPage(group)
        })
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    private fun regularPage(group: Group): View {
        val page = LinearLayout(activity)
        page.orientation = LinearLayout.VERTICAL
        // The header has a fixed height. The body below takes all the height that is left, through
        // weight 1 and a height of 0.
        page.addView(header(group), LinearLayout.LayoutParams(-1, activity.resources.getDimensionPixelSize(R.dimen.page_title_max_height)))
        val portrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val items = group.items
        // Items beyond the template's areas (a page given all leftover items) share the page in rows.
        val areas = group.template.getAreas(portrait).takeIf { it.size >= items.size }
                ?: items.indices.map { i -> SectionPageTemplate.Area().apply { y = i / items.size.toFloat(); height = 1f / items.size } }
        // Numbering needs both a numbered section and a firstItemNumber above 0. Otherwise 0 is
        // passed, which means no number prefix.
        val numbered = section.getMeta().numbered && group.firstItemNumber > 0
        val body = AreaLayout(areas)
        // Numbers continue from the page's first number, so a page starting at 5 shows 5, 6 and 7.
        // Child i matches areas[i], which AreaLayout relies on.
        items.forEachIndexed { i, item -> body.addView(ItemView(item, areas[i], if (numbered) group.firstItemNumber + i else 0)) }
        page.addView(body, LinearLayout.LayoutParams(-1, 0, 1f))
        return page
    }

    /** The section title (opens the subsections) and, when allowed, the page menu. A page opening on a picture gets a dark header. */
    private fun header(group: Group): View {
        val header = LinearLayout(activity)
        header.gravity = Gravity.CENTER_VERTICAL
        // A page with no items gets the light header.
        val dark = group.items.firstOrNull()?.let { Group.hasImage(it) } ?: false
        // The tag is how the fragment later finds a dark header. A light header's tag is cleared,
        // so a recycled value cannot linger.
        header.tag = if (dark) darkHeaderTag() else null
        header.setBackgroundResource(if (dark) R.drawable.header_background_selected else R.drawable.header_background)
        header.id = R.id.section_header
        header.setOnClickListener(onSubsectionClick)
        header.addView(text(section.getTitle(), 20f), LinearLayout.LayoutParams(0, -2, 1f))
        // The menu appears only when overflow is allowed and a handler exists.
        if (allowOverflow && onMenuItemClick != null) {
            val more = text(activity.getString(R.string.section_more), 14f)
            more.setOnClickListener {
                val menu = PopupMenu(activity, it)
                menu.menu.add(0, R.id.back_to_top, 0, R.string.section_back_to_top)
                menu.menu.add(0, R.id.share_section, 1, R.string.section_share)
                // Both entries go to the owner's handler, which tells them apart by their ids
                // back_to_top and share_section.
                menu.setOnMenuItemClickListener { item -> onMenuItemClick.onMenuItemClick(item) }
                menu.show()
            }
            header.addView(more)
        }
        return header
    }

    private fun text(value: CharSequence?, sizeSp: Float) = TextView(activity).apply {
        text = value
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        val pad = activity.resources.getDimensionPixelSize(R.dimen.section_item_padding)
        // The vertical padding is half the horizontal padding.
        setPadding(pad, pad / 2, pad, pad / 2)
    }

    /** One item: its video or picture (where the area shows pictures), its title, a few of its sub-items or listed items, and its actions. */
    private inner class ItemView(override val item: FeedItem, area: SectionPageTemplate.Area, number: Int) : LinearLayout(activity), SectionViewHolder {
        init {
            orientation = VERTICAL
            // The tag lets the shared onClick and onLongClick listeners find the item from the
            // clicked view.
            tag = item
            setOnClickListener(onClick)
            setOnLongClickListener(onLongClick)
            if (area.allowImage && item.isVideo()) {
                val video = FLFlippableVideoView(activity)
                video.setAutoPlay(true)
                addView(video, LayoutParams(-1, 0, 1f))
                video.setVideoUrl(item.sourceURL)
            } else if (area.allowImage && Group.hasImage(item)) {
                val image = FLMediaView(activity)
                addView(image, LayoutParams(-1, 0, 1f))
                Load.with(activity).load(item.image).into(image)
            }
            // Text size grows with the area's share of the page: 24sp for a full page and 16.5sp
            // for a quarter.
            val title = text((if (number > 0) "$number. " else "") + (item.title ?: ""), 14f + 10f * area.width * area.height)
            title.id = R.id.title
            addView(title)
            (item.items ?: item.referredByItems)?.take(3)?.forEach { addView(text(it.title, 13f)) }
            addView(ItemActionBar(activity, section, item))
        }
    }

    /** Places child i in area i, the areas being fractions of this view's size. */
    private inner class AreaLayout(private val areas: List<SectionPageTemplate.Area>) : ViewGroup(activity) {
        override fun onMeasure(widthSpec: Int, heightSpec: Int) {
            val w = MeasureSpec.getSize(widthSpec)
            val h = MeasureSpec.getSize(heightSpec)
            for (i in 0 until childCount) {
                val a = areas[i]
                // Each child is measured at an exact size, truncated to whole pixels. A width of
                // 0.5 on a 1080 px layout gives 540 px, whatever the child would like.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec((a.width * w).toInt(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((a.height * h).toInt(), MeasureSpec.EXACTLY))
            }
            setMeasuredDimension(w, h)
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            for (i in 0 until childCount) {
                val a = areas[i]
                // Offsets use the same fractions of this view's own size. An area at x 0.5 on a
                // 1080 px width starts at 540 px.
                val x = (a.x * (r - l)).toInt()
                val y = (a.y * (b - t)).toInt()
                getChildAt(i).layout(x, y, x + getChildAt(i).measuredWidth, y + getChildAt(i).measuredHeight)
            }
        }
    }
}
