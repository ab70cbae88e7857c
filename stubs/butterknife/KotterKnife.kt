// Stand-in for KotterKnife's bindView delegates (not served): only the members this app calls.
package butterknife

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = ViewBinding(id) { it.findViewById<View>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    ViewBinding(id) { it.itemView.findViewById<View>(id) }

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = ViewBinding(id) { it.findViewById<View>(id) }

/** Looks the view up on first read and keeps it. */
private class ViewBinding<T, V>(private val id: Int, private val find: (T) -> View?) : ReadOnlyProperty<T, V> {
    private var view: View? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val found = view ?: find(thisRef) ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        view = found
        return found as V
    }
}
