package yo.host.ui.weather

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.server.client.api.yo.YoServer
import yo.app.R
import yo.host.ui.location.properties.WeatherPropertiesActivity
import yo.lib.model.database.OptionsDatabase
import yo.lib.mp.model.location.LocationInfoCollection
import yo.stub.YoServerStub
import yo.waitFor
import java.io.File

internal const val LONDON = "gn:2643743"

internal fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent().putExtra("extra_location_id", LONDON)): T =
    Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

internal fun ListView.texts(id: Int = R.id.title) = (0 until adapter.count).map { adapter.getView(it, null, this).findViewById<TextView>(id).text.toString() }

internal fun ListView.click(title: String) {
    val i = texts().indexOf(title)
    performItemClick(adapter.getView(i, null, this), i, i.toLong())
}

internal fun Activity.list(id: Int) = findViewById<ListView>(id)

internal fun storedJson(id: String) = OptionsDatabase.geti().locationDao().all.firstOrNull { it.locationId == id }?.json ?: ""

/** Starts the stub server as the app's server. */
internal fun startStub(dataDir: File = File("../stubs/data")) = YoServerStub(0, dataDir).also { it.start(); YoServer.setup(it.url, null) }

@RunWith(RobolectricTestRunner::class)
class WeatherPropertiesTest {
    @Test
    fun forecastRowOpensItsScreenAndShowsTheChoice() {
        yo.startModel()
        val activity = open(WeatherPropertiesActivity::class.java, Intent().putExtra("extra_location_id", LONDON).putExtra("arg_show_location_name", true))
        assertEquals("London", activity.findViewById<TextView>(R.id.location_name).text.toString())
        val rows = activity.list(R.id.weatherList)
        assertEquals(listOf("Foreca", "Foreca"), rows.texts(R.id.summary))
        rows.click("Weather forecast")
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ForecastWeatherLocationSettingsActivity::class.java.name, started.component!!.className)
        val forecast = open(ForecastWeatherLocationSettingsActivity::class.java, started)
        forecast.list(R.id.provider_list).click("Yr.no")
        forecast.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(forecast).resultCode)
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(forecast).resultIntent)
        assertEquals(listOf("Foreca", "Yr.no"), rows.texts(R.id.summary))
        waitFor { storedJson(LONDON).contains("\"forecastProviderId\":\"yrno\"") }
    }
}
