/*
 * Holds the section screens' shared logger and the constant keys, request codes and tuning values
 * that the section classes share.
 */
package flipboard.gui.section

import android.util.Log

/** The section screens' log; enable with `setprop log.tag.section DEBUG`. */
class SectionLog(private val tag: String) {
    /**
     * This is checked on every call, so a log level changed at run time takes effect at once.
     */
    fun isEnabled() = Log.isLoggable(tag, Log.DEBUG)
    /**
     * String.format runs only when the tag is enabled, so turned-off info calls cost little.
     */
    fun info(format: String, vararg args: Any?) { if (isEnabled()) Log.i(tag, String.format(format, *args)) }
    fun debug(message: String) { if (isEnabled()) Log.d(tag, message) }
    /**
     * Warnings ignore the log level and are always written.
     */
    fun warning(message: String) { Log.w(tag, message) }
}

/**
 * This is a single process-wide instance, shared by every file in the package.
 */
val logger = SectionLog("section")

/** Bundle keys of SectionViewFragment's arguments. */
fun sectionIdKey() = "section_id"
fun navFromKey() = "flipboard_nav_from"
fun pullToRefreshKey() = "pull_to_refresh"

/** The subsection picker's request code, under which its result is handled too. */
fun subsectionRequestCode() = 7301
/** The tag of a dark section header; the fragment restores that header's background by it. */
fun darkHeaderTag() = "dark"
/**
 * This request code differs from subsectionRequestCode, so the two results can be told apart.
 */
fun itemRequestCode() = 7302

/** Over-flip progress (share of the page width) past which releasing refreshes the section. */
fun refreshThreshold() = 0.3f
/** How many pages ahead the Grouper scores when choosing a page's template. */
fun defaultLookAhead() = 1
