/*
 * Loads every page template once from a raw JSON resource and exposes the scorable ones and four
 * named ones.
 */
package flipboard.gui.section

import com.google.gson.Gson
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.model.SectionPageTemplate

/** The page templates of res/raw/page_templates.json; [all] are those the Grouper may choose by score. */
object SectionPageTemplates {
    /**
     * Parsing happens the first time the object is used. A missing or malformed resource throws at
     * that point, and the reader is closed either way.
     */
    private val loaded: List<SectionPageTemplate> = FlipboardApplication.instance.resources.openRawResource(R.raw.page_templates).reader().use {
        Gson().fromJson(it, Array<SectionPageTemplate>::class.java).toList()
    }

    @JvmStatic val all: List<SectionPageTemplate> = loaded.filter { !it.special }
    val defaultTemplate = named("default")
    val numbered = named("numbered")
    val numberedLarge = named("numberedLarge")
    val threeUpCover = named("threeUpCover")

    /**
     * first throws if no template has that name, so all four named templates must be present in
     * the resource.
     */
    private fun named(name: String) = loaded.first { it.name == name }
}
