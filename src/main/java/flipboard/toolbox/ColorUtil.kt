/*
 * Resolves colour resources through ResourcesCompat with no theme, both as a plain function and as
 * a Resources extension that delegates to it.
 */
package flipboard.toolbox

import android.content.res.Resources
import android.support.v4.content.res.ResourcesCompat

/** The colour for [id], without a theme (works on every API level). */
fun getColorCompat(resources: Resources, id: Int): Int = ResourcesCompat.getColor(resources, id, null)

/**
 * Both functions would compile to the same static getColorCompat(Resources, int), so the extension
 * gets a different JVM name.
 */
@JvmName("getColorCompatOf")
fun Resources.getColorCompat(id: Int): Int = getColorCompat(this, id)
