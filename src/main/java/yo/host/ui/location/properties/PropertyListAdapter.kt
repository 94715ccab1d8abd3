/*
 * ArrayAdapter that fills each row's title and summary TextViews from the PropertyItem at that
 * position.
 */
package yo.host.ui.location.properties

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import kit.base.property.PropertyItem
import yo.app.R

/** Shows property items (title and summary) in rows of [resource]; a row's tag is its item. */
class PropertyListAdapter(context: Context, private val resource: Int, items: List<PropertyItem>) :
    ArrayAdapter<PropertyItem>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is given. Otherwise it inflates resource without
        // attaching it, because the list adds the row itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = checkNotNull(getItem(position))
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.summary).text = item.summary
        // With the item as the row's tag, code that holds the row view can get its PropertyItem
        // back.
        view.tag = item
        return view
    }
}
