package yo

import app.core.AppEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.BuildInfo
import yo.host.Host
import yo.host.locationsync2.options.OptionsDebug
import yo.lib.mp.model.location.LocationInfoCollection
import yo.stub.YoServerStub
import java.io.File

/** The Host application of a beta build whose server URL setting points at the stubs/ server. */
class LauncherHost : Host() {
    override fun onCreate() {
        AppEnvironment.init(this)
        BuildInfo.isBeta = true
        OptionsDebug.setServerUrl(stub.url)
        super.onCreate()
    }

    companion object {
        val stub = YoServerStub(0, File("../stubs/data")).apply { start() }
    }
}

/** Starts the app under Robolectric (README: Start) and prints what it holds; not part of the tests. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LauncherHost::class)
class AppLauncher {
    @Test
    fun launch() {
        val host = Host.geti()
        waitFor { !host.initTask.isRunning() }
        println("Started, server ${remote.server.client.api.yo.YoServer.serverUrl}, home ${host.model.locations.getHomeId()}")
        for (info in LocationInfoCollection.getAll().values) println("location ${info.getId()} ${info.getName()}")
    }
}
