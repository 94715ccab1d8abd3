/*
 * Starts the whole app under Robolectric against a stub server and prints its state, optionally
 * opening one screen. LauncherHost starts the stub from its companion and sets the server URL
 * before Host start-up runs. launch then waits for the init task, lists the locations, looks up
 * the screen class in two packages, builds it with an intent carrying the location and its
 * coordinates, idles three seconds, and prints the visible texts.
 */
package yo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.AppEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.BuildInfo
import yo.host.Host
import yo.host.locationsync2.options.OptionsDebug
import yo.host.ui.location.properties.StationListActivity
import yo.lib.mp.model.location.LocationInfoCollection
import yo.stub.YoServerStub
import java.io.File

/** The Host application of a beta build whose server URL setting points at the stubs/ server. */
class LauncherHost : Host() {
    override fun onCreate() {
        AppEnvironment.init(this)
        BuildInfo.isBeta = true
        OptionsDebug.setServerUrl(stub.url)
        // Environment, beta flag and server URL are set before super.onCreate so start-up already
        // talks to the stub.
        super.onCreate()
    }

    companion object {
        /**
         * The stub starts when the companion is first used, and nothing in this file stops it.
         */
        val stub = YoServerStub(0, File("../stubs/data")).apply { start() }
    }
}

/**
 * Starts the app under Robolectric (README: Start) and prints what it holds; with -Dscreen=NAME
 * (and -Dlocation=ID) it opens that screen for the location and prints its texts. Not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LauncherHost::class)
class AppLauncher {
    @Test
    fun launch() {
        val host = Host.geti()
        waitFor { !host.initTask.isRunning() }
        println("Started, server ${remote.server.client.api.yo.YoServer.serverUrl}, home ${host.model.locations.getHomeId()}")
        for (info in LocationInfoCollection.getAll().values) println("location ${info.getId()} ${info.getName()}")
        val screen = System.getProperty("screen") ?: return
        // The location must be in the collection, or get throws IllegalStateException.
        val locationId = System.getProperty("location", "gn:2640729")
        val position = LocationInfoCollection.get(locationId).getEarthPosition()
        // The same id goes under two extra keys, so screens from either package can read it.
        val intent = Intent().putExtra("extra_location_id", locationId).putExtra(StationListActivity.EXTRA_LOCATION_ID, locationId)
            .putExtra(StationListActivity.EXTRA_LATITUDE_ID, position.latitude).putExtra(StationListActivity.EXTRA_LONGITUDE_ID, position.longitude)
        // The first package with a class of that name wins; if neither has one, firstNotNullOf
        // throws NoSuchElementException.
        val type = listOf("yo.host.ui.weather.", "yo.host.ui.location.properties.").firstNotNullOf { runCatching { Class.forName(it + screen) }.getOrNull() }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(type as Class<Activity>, intent).setup().get()
        val end = System.currentTimeMillis() + 3000
        // Idles the looper for three seconds of wall time so loads can finish before the texts are
        // read.
        waitFor { System.currentTimeMillis() > end }
        println("screen ${activity.title}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
