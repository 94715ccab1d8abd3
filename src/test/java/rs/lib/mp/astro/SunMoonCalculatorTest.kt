/*
 * Checks sun elevation at fixed UTC instants for a mid-latitude and an arctic site. One calculator
 * is reused for every query, with its time set before each one.
 */
package rs.lib.mp.astro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class SunMoonCalculatorTest {
    private val calculator = SunMoonCalculator()

    private fun elevation(time: String, latitude: Double, longitude: Double): Double {
        // The time is state on the shared calculator, so it must be set before getSunPosition on
        // every call.
        calculator.setTime(Instant.parse(time).toEpochMilli())
        return calculator.getSunPosition(EarthPosition(latitude, longitude)).elevation
    }

    @Test
    fun sunAboveAndBelowTheHorizon() {
        // London, 21 June 2024: sunrise about 03:45 UTC, noon at 62°
        assertEquals(62.0, elevation("2024-06-21T12:00:00Z", 51.51, -0.13), 1.0)
        // This instant and the next bracket sunrise; only the sign of the elevation is checked.
        assertTrue(elevation("2024-06-21T03:25:00Z", 51.51, -0.13) < 0)
        assertTrue(elevation("2024-06-21T04:10:00Z", 51.51, -0.13) > 0)
        // Tromsø: midnight sun in June, polar night in December
        assertTrue(elevation("2024-06-21T23:00:00Z", 69.65, 18.96) > 0)
        assertTrue(elevation("2024-12-21T11:00:00Z", 69.65, 18.96) < 0)
    }
}
