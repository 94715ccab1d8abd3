/*
 * Drives StationListActivity under Robolectric against the stub server. The screen is reached from
 * the current-weather settings screen and lists a Default row followed by stations near the
 * location with their weather samples. It returns the tapped station as a provider id and a
 * station id, and that result goes back to the settings screen, which asks for confirmation before
 * storing a private station on the location. A second test starts with an empty data directory so
 * the first station load fails, then adds the stations file and retries. The helpers open, list,
 * texts, click, answerYes and startStub come from the weather settings tests.
 */
package yo.host.ui.location.properties

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.host.ui.weather.CurrentWeatherLocationSettingsActivity
import yo.host.ui.weather.LONDON
import yo.host.ui.weather.answerYes
import yo.host.ui.weather.click
import yo.host.ui.weather.list
import yo.host.ui.weather.open
import yo.host.ui.weather.startStub
import yo.host.ui.weather.storedJson
import yo.host.ui.weather.texts
import yo.lib.mp.model.location.LocationInfoCollection
import yo.waitFor
import java.io.File
import java.nio.file.Files

/**
 * Builds the extras StationListActivity reads when it is opened directly rather than from the
 * settings screen: the coordinates and the location id.
 */
private fun point(latitude: Double, longitude: Double, id: String) =
    Intent().putExtra("extraLatitudeId", latitude).putExtra("extraLongitudeId", longitude).putExtra("extraLocationId", id)

@RunWith(RobolectricTestRunner::class)
class StationListActivityTest {
    @Test
    fun listsStationsNearTheLocationAndReturnsTheTappedOne() {
        yo.startModel()
        val stub = startStub()
        val settings = open(CurrentWeatherLocationSettingsActivity::class.java)
        // Clicking the station row starts the list for a result; the captured intent is reused
        // below, so the list gets the same extras the settings screen passed.
        settings.findViewById<View>(R.id.station_property).performClick()
        val started = shadowOf(settings).nextStartedActivityForResult.intent
        val activity = open(StationListActivity::class.java, started)
        val rows = activity.list(R.id.station_list)
        // Rows and temperatures arrive later, so the wait needs both four rows and a non-empty
        // temperature in every row.
        waitFor { rows.adapter.count == 4 && rows.texts(R.id.temperature).none { it.isEmpty() } }
        assertEquals(listOf("Default", "Kensington", "Airport London City", "Airport London Heathrow"), rows.texts())
        assertEquals(listOf("We recommend (10 min)", "ILONDON42 (10 min)", "EGLC (10 min)", "EGLL (10 min)"), rows.texts(R.id.summary))
        assertEquals(listOf("12°", "14°", "11°", "13°"), rows.texts(R.id.temperature))

        // Tapping a row only sets this activity's result; it is then handed to the settings screen
        // with receiveResult, as Robolectric does not route it there.
        rows.click("Kensington")
        val result = shadowOf(activity).resultIntent
        assertEquals("metar", result.getStringExtra("extraProviderId"))
        assertEquals("pws:ILONDON42", result.getStringExtra("extraStationId"))
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, result)
        // A pws: station brings up a confirmation dialog, and answering yes is what applies the
        // station and the metar provider to London.
        assertEquals("Private Weather Stations may not be reliable.\n\nDo you really want to receive the weather from \"Kensington pws:ILONDON42\"?", answerYes())
        val london = LocationInfoCollection.get(LONDON)
        assertEquals("pws:ILONDON42", london.getStationInfo().getId())
        assertEquals("metar", london.getProviderId("current"))
        // The stored row is updated after the in-memory change, hence the poll.
        waitFor { storedJson(LONDON).contains("ILONDON42") }

        // Other coordinates and another location id give a different list: only the Default row
        // and one station.
        val single = open(StationListActivity::class.java, point(40.71, -74.01, "gn:5128581")).list(R.id.station_list)
        waitFor { single.adapter.count == 2 }
        assertEquals(listOf("Default", "Airport Manhattan Downtown"), single.texts())
        stub.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class StationListRetryTest {
    @Test
    fun retryLoadsAgainAfterAFailedLoadAndFailedWeatherStopsTheSpinners() {
        yo.startModel()
        // An empty temporary data directory gives the stub no stations file, so the first load
        // fails and only the Default row is listed.
        val data = Files.createTempDirectory("stub").toFile()
        val stub = startStub(data)
        val activity = open(StationListActivity::class.java, point(51.51, -0.13, LONDON))
        val errorView = activity.findViewById<View>(R.id.errorView)
        waitFor { errorView.visibility == View.VISIBLE }
        assertEquals(listOf("Default"), activity.list(R.id.station_list).texts())

        // Copying the stations file into the directory the running stub already serves lets the
        // retry succeed without restarting it.
        File("../stubs/data/stations.json").copyTo(File(data, "stations.json"))
        activity.findViewById<View>(R.id.retryButton).performClick()
        val rows = activity.list(R.id.station_list)
        waitFor { rows.adapter.count == 4 }
        // A successful retry hides the error view again.
        assertEquals(View.GONE, errorView.visibility)
        // no current.json: each row's weather load fails
        waitFor { (0 until 4).all { rows.adapter.getView(it, null, rows).findViewById<View>(R.id.progress).visibility == View.GONE } }
        stub.stop()
    }
}
