/*
 * Checks that WeatherCache.purge drops records older than WeatherRecord.MAX_AGE_MS and keeps newer
 * ones.
 */
package shared.lib.model.core.weather.record

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import rs.lib.mp.time.TimeUtil
import shared.lib.model.core.weather.Weather
import shared.lib.model.core.weather.WeatherRequest

class WeatherCacheTest {
    private fun put(cache: WeatherCache, providerId: String, age: Long): WeatherRequest {
        val request = WeatherRequest("gn:2643743", "current", providerId)
        // The age is made by backdating updateTime from now, so each record is that old when it is
        // put.
        cache.putRecord(CurrentWeatherRecord(request, Weather().apply { updateTime = TimeUtil.now() - age }))
        return request
    }

    @Test
    fun purgeRemovesExpiredRecords() {
        val cache = WeatherCache()
        val fresh = put(cache, "yrno", 60_000)
        // Two providers give two distinct requests for one location; this record is one minute
        // past the limit, the other is one minute old.
        val old = put(cache, "foreca", WeatherRecord.MAX_AGE_MS + 60_000)
        cache.purge()
        assertNotNull(cache.getRecord(fresh, false))
        assertNull(cache.getRecord(old, false))
    }
}
