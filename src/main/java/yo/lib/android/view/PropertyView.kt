package yo.lib.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import yo.app.R

/** A clickable row with a title and a summary (layout property_view_item), for use in layouts. */
class PropertyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.property_view_item, this, true)
    }

    fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.title).text = title
    }

    fun setSummary(summary: CharSequence?) {
        findViewById<TextView>(R.id.summary).text = summary
    }
}
