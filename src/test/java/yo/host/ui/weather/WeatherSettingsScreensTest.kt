/*
 * Holds the helpers shared by the settings screen tests, plus tests for the weather properties
 * screen and the provider settings screens. Activities are built fully set up through Robolectric.
 * ListView rows are read and clicked by rendering each one through the adapter, and dialogs are
 * answered through ShadowAlertDialog. Per-location choices are checked on LocationInfo in memory
 * and in the stored JSON row, which is polled because it lags behind. App-wide choices are read
 * from WeatherProviders, and tests that need weather samples start the stub server and stop it at
 * the end.
 */
package yo.host.ui.weather

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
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
import org.robolectric.shadows.ShadowAlertDialog
import core.app.weather.model.provider.WeatherProviders
import rs.lib.mp.json.JsonUtil
import remote.server.client.api.yo.YoServer
import yo.app.R
import yo.host.ui.location.properties.WeatherPropertiesActivity
import yo.lib.model.database.OptionsDatabase
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.StationInfo
import yo.stub.YoServerStub
import yo.waitFor
import java.io.File

/**
 * Location id that open uses by default.
 */
internal const val LONDON = "gn:2643743"

/**
 * Defaults to an intent for London; the given intent's component is set to cls, so an intent
 * captured from startActivityForResult can be opened unchanged.
 */
internal fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent().putExtra("extra_location_id", LONDON)): T =
    Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

/**
 * Renders every row with a fresh view and reads the TextView with the given id; a row without such
 * a view throws, because text is read from a null view.
 */
internal fun ListView.texts(id: Int = R.id.title) = (0 until adapter.count).map { adapter.getView(it, null, this).findViewById<TextView>(id).text.toString() }

/**
 * Finds the row by its title and clicks it through performItemClick, the same path a tap takes to
 * the list's item click listener.
 */
internal fun ListView.click(title: String) {
    val i = texts().indexOf(title)
    performItemClick(adapter.getView(i, null, this), i, i.toLong())
}

internal fun Activity.list(id: Int) = findViewById<ListView>(id)

/**
 * Gives the stored JSON of a location row, or an empty string when no row exists yet, so contains
 * checks simply stay false until the write lands.
 */
internal fun storedJson(id: String) = OptionsDatabase.geti().locationDao().all.firstOrNull { it.locationId == id }?.json ?: ""

/** Presses Yes/OK on the dialog shown last; returns its message. */
internal fun answerYes(): String {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Idling the main looper runs the work the button click posted before the message is read.
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(dialog).message.toString()
}

/** Starts the stub server as the app's server. */
internal fun startStub(dataDir: File = File("../stubs/data")) = YoServerStub(0, dataDir).also { it.start(); YoServer.setup(it.url, null) }

@RunWith(RobolectricTestRunner::class)
class WeatherPropertiesTest {
    @Test
    fun forecastRowOpensItsScreenAndShowsTheChoice() {
        yo.startModel()
        // arg_show_location_name makes the screen show the location name header checked next.
        val activity = open(WeatherPropertiesActivity::class.java, Intent().putExtra("extra_location_id", LONDON).putExtra("arg_show_location_name", true))
        assertEquals("London", activity.findViewById<TextView>(R.id.location_name).text.toString())
        val rows = activity.list(R.id.weatherList)
        // Two rows, current and forecast, both summarised as Foreca until the forecast choice
        // changes.
        assertEquals(listOf("Foreca", "Foreca"), rows.texts(R.id.summary))
        rows.click("Weather forecast")
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ForecastWeatherLocationSettingsActivity::class.java.name, started.component!!.className)
        val forecast = open(ForecastWeatherLocationSettingsActivity::class.java, started)
        forecast.list(R.id.provider_list).click("Yr.no")
        // The back press finishes the screen with RESULT_OK and the chosen provider in its result
        // intent.
        forecast.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(forecast).resultCode)
        // Handing the result back makes the properties screen refresh its forecast summary.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(forecast).resultIntent)
        assertEquals(listOf("Foreca", "Yr.no"), rows.texts(R.id.summary))
        waitFor { storedJson(LONDON).contains("\"forecastProviderId\":\"yrno\"") }
    }
}

@RunWith(RobolectricTestRunner::class)
class ForecastWeatherLocationSettingsTest {
    @Test
    fun listsNwsOnlyInTheUsAndStoresDefaultAsNull() {
        yo.startModel()
        // The National Weather Service row is listed for this location but not for London below.
        val newYork = open(ForecastWeatherLocationSettingsActivity::class.java, Intent().putExtra("extra_location_id", "gn:5128581"))
        assertEquals(listOf("Default", "Foreca", "Yr.no", "National Weather Service"), newYork.list(R.id.provider_list).texts())
        val london = LocationInfoCollection.get(LONDON)
        // A per-location forecast choice is set first, so that picking Default below has something
        // to clear.
        london.setProviderId("forecast", "yrno")
        london.apply()
        waitFor { storedJson(LONDON).contains("\"forecastProviderId\":\"yrno\"") }
        val activity = open(ForecastWeatherLocationSettingsActivity::class.java)
        val rows = activity.list(R.id.provider_list)
        assertEquals(listOf("Default", "Foreca", "Yr.no"), rows.texts())
        rows.click("Default")
        activity.onBackPressed()
        // Default is stored as no provider at all: the getter returns null and the
        // forecastProviderId key disappears from the stored JSON.
        assertNull(london.getProviderId("forecast"))
        waitFor { !storedJson(LONDON).contains("forecastProviderId") }
    }
}

@RunWith(RobolectricTestRunner::class)
class CurrentWeatherLocationSettingsTest {
    @Test
    fun showsSamplesAsksForForecaForecastAndDropsTheStation() {
        yo.startModel()
        val stub = startStub()
        val london = LocationInfoCollection.get(LONDON)
        london.setProviderId("current", "metar")
        // The metar provider and a station are set first, so the screen shows the station and
        // switching away has to drop it.
        london.setStationInfo(StationInfo.fromJson(JsonUtil.parse("""{"id": "EGLL", "name": "London Heathrow", "type": "airport"}""")))
        london.apply()
        val activity = open(CurrentWeatherLocationSettingsActivity::class.java)
        // The station summary is the station id followed by its name.
        assertEquals("EGLL London Heathrow", activity.findViewById<View>(R.id.station_property).findViewById<TextView>(R.id.summary).text.toString())
        val rows = activity.list(R.id.provider_list)
        assertEquals(listOf("Default", "Foreca", "Foreca Nowcasting", "METAR", "Yr.no"), rows.texts())
        // Samples come from the stub; only the Foreca Nowcasting row stays without a temperature.
        waitFor { rows.texts(R.id.temperature) == listOf("12°", "12°", "", "12°", "12°") }
        rows.click("Foreca")
        activity.onBackPressed()
        // Leaving after choosing Foreca asks whether to take the forecast from it too; yes sets
        // both providers and clears the station.
        assertEquals("Receive Weather Forecast from \"Foreca\" as well?", answerYes())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("foreca", london.getProviderId("current"))
        assertEquals("foreca", london.getProviderId("forecast"))
        assertNull(london.getStationInfo())
        // Both the new forecast provider and the removed station key must reach the stored row.
        waitFor { storedJson(LONDON).contains("\"forecastProviderId\":\"foreca\"") && !storedJson(LONDON).contains("\"station\"") }
        stub.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class CurrentWeatherSettingsTest {
    @Test
    fun asksAboutHomeOnlyWhenItHasItsOwnChoice() {
        val model = yo.startModel()
        val stub = startStub()
        // An empty intent carries no location id, so the choice made here is the app-wide one read
        // from WeatherProviders.
        var activity = open(CurrentWeatherSettingsActivity::class.java, Intent())
        activity.list(R.id.provider_list).click("Yr.no")
        activity.onBackPressed()
        // No dialog is shown while the home has no provider of its own.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(activity.isFinishing)
        assertEquals("yrno", WeatherProviders.getSelectedProviderId("current"))
        val home = LocationInfoCollection.get(model.locations.getHomeId())
        // Once the home has its own current provider, the next app-wide choice asks whether to use
        // it for the home as well.
        home.setProviderId("current", "metar")
        home.apply()
        activity = open(CurrentWeatherSettingsActivity::class.java, Intent())
        activity.list(R.id.provider_list).click("METAR")
        activity.onBackPressed()
        assertEquals("Do you want to use \"METAR\" for \"Oxford\"?", answerYes())
        assertTrue(activity.isFinishing)
        // Answering yes clears the home's own choice, so the home follows the app-wide provider.
        assertNull(home.getProviderId("current"))
        assertEquals("metar", WeatherProviders.getSelectedProviderId("current"))
        stub.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class ForecastWeatherSettingsTest {
    @Test
    fun storesTheAppWideForecastProvider() {
        yo.startModel()
        // The app-wide forecast choice is saved on the back press, as for the current provider.
        val activity = open(ForecastWeatherSettingsActivity::class.java, Intent())
        activity.list(R.id.provider_list).click("Yr.no")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals("yrno", WeatherProviders.getSelectedProviderId("forecast"))
    }
}
