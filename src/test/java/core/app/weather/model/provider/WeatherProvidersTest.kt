/*
 * Checks the provider catalogue and how the app-wide "current" provider choice is stored and
 * resolved. The second test goes through three stages: the default alone, an explicit choice read
 * back after reloading options, and the choice cleared again.
 */
package core.app.weather.model.provider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shared.lib.model.core.weather.WeatherManager
import yo.lib.model.repository.Options

@RunWith(RobolectricTestRunner::class)
class WeatherProvidersTest {
    @Test
    fun listsProvidersWithNames() {
        assertTrue(WeatherManager.currentProviderIds.toList().containsAll(listOf("foreca", "foreca-nowcasting", "metar", "yrno")))
        assertEquals("Yr.no", WeatherManager.getProviderName("yrno"))
        assertEquals("National Weather Service", WeatherManager.getProviderLabel("forecast", "nws"))
        // An empty id gives null rather than throwing.
        assertNull(WeatherProviders.getProviderName(""))
    }

    @Test
    fun appWideChoiceWinsOverDefaultAndNoneFallsBack() {
        // The built-in default is captured first, so it can be compared once the choice is
        // cleared.
        val default = WeatherProviders.getDefaultProviderId("current")
        assertEquals(default, WeatherManager.resolveDefaultProviderId("current"))

        WeatherManager.setDefaultProviderId("current", "metar")
        Options.load() // kept in the options file
        assertEquals("metar", WeatherProviders.getSelectedProviderId("current"))
        assertEquals("metar", WeatherManager.resolveDefaultProviderId("current"))

        // An empty id clears the choice, so getSelectedProviderId returns null and the initial
        // provider falls back to the captured default.
        WeatherManager.setDefaultProviderId("current", "") // none
        assertNull(WeatherProviders.getSelectedProviderId("current"))
        assertEquals(default, WeatherProviders.getInitialProviderId("current"))
    }
}
