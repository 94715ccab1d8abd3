/*
 * Checks how LocationSetup configures YoServer and LandscapeServer, and how its static store and
 * share links depend on the edition and AppConfig.storeType. configureServers reads global state
 * (BuildInfo.isBeta, the store type and the debug server URL in OptionsDebug). The second call in
 * the first test therefore differs from the first call only because that state is changed in
 * between. Both tests change shared singletons such as LocationSetup.edition and
 * AppConfig.storeType, so each assertion relies on the order of the steps before it.
 */
package yo.host.locationsync2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.server.client.api.landscape.LandscapeServer
import remote.server.client.api.yo.YoServer
import rs.lib.mp.BuildInfo
import yo.host.locationsync2.options.OptionsDebug

@RunWith(RobolectricTestRunner::class)
class ServerConfigTest {
    @Test
    fun serversAreConfigured() {
        LocationSetup().configureServers()
        // Without overrides the main server is one of four numbered hosts, so only a pattern can
        // be asserted.
        assertTrue(YoServer.serverUrl!!.matches(Regex("http://android[1-4]\\.skycast\\.example")))
        assertEquals(2, YoServer.apiVersion)
        assertEquals("android", YoServer.requestParams["client"])
        assertFalse(YoServer.requestParams.containsKey("hms"))
        assertTrue(LandscapeServer.client.queryParams!!.startsWith("client=android&build="))

        // After turning on beta, the Huawei store type and a debug server URL, the debug URL
        // becomes the server URL, the location server switches to the beta host and an hms request
        // param appears.
        BuildInfo.isBeta = true
        AppConfig.storeType = LocationSetup.StoreType.HUAWEI
        OptionsDebug.setServerUrl("http://127.0.0.1:8080/")
        LocationSetup().configureServers()
        assertEquals("http://127.0.0.1:8080/", YoServer.serverUrl)
        assertEquals("http://beta_location.skycast.example", YoServer.locationServerUrl)
        assertTrue(YoServer.requestParams.containsKey("hms"))
    }

    @Test
    fun storeLinksFollowEditionAndStore() {
        // These first two assertions run before the edition is changed, on the defaults.
        assertEquals("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dskycast_free", LocationSetup.getStoreUrl())
        assertEquals("SkyCastPlus", LocationSetup.appName)
        LocationSetup.edition = LocationSetup.Edition.FREE
        assertTrue(LocationSetup.isFree())
        assertEquals("YOUR_FREE_APP_GUID", LocationSetup.getAppGuid())
        assertEquals("https://play.google.com/store/apps/details?id=yo.app.free", LocationSetup.shareUrl)
        // Changing only the store type turns the store link into the Amazon form for the free
        // edition, while the rate link keeps the id without the free suffix.
        AppConfig.storeType = LocationSetup.StoreType.AMAZON
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=yo.app.free", LocationSetup.getStoreUrl())
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=yo.app", LocationSetup.rateUrl)
        assertEquals("http://goo.gl/2M6zJI", LocationSetup.websiteUrl)
    }
}
