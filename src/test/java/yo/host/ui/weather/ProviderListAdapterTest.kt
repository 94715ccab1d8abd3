/*
 * Checks that ProviderListAdapter draws a row when built with 0 and null as its last two
 * arguments, which the test ties to having no weather map, and that the title shows the item's
 * label rather than its id.
 */
package yo.host.ui.weather

import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class ProviderListAdapterTest {
    @Test
    fun drawsRowsWithoutAWeatherMap() {
        val list = ListView(RuntimeEnvironment.getApplication())
        val item = ProviderItem().apply { id = "metar"; label = "METAR" }
        val row = ProviderListAdapter(list.context, listOf(item), 0, null).getView(0, null, list)
        assertEquals("METAR", row.findViewById<TextView>(R.id.title).text.toString())
    }
}
