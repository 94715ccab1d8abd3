/*
 * Extends the JSON download with a check for a "weather" object, which it parses into a Weather
 * and stores in the shared current-weather cache, all on the background thread. The URL is built
 * when the task is constructed, so YoServer must be set up first; without a server url the
 * constructor throws IllegalStateException.
 */
package shared.lib.model.core.weather

import kotlinx.serialization.json.JsonObject
import remote.server.client.api.yo.YoServer
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.util.StringUtil
import shared.lib.model.core.weather.record.CurrentWeatherRecord
import yo.lib.mp.model.location.LocationUtil
import java.io.IOException
import java.net.URLEncoder

/**
 * Loads the current weather of the request from the app's server. On success the record is in
 * WeatherManager's current-weather cache and [json] holds the response; a failure leaves no record.
 */
class WeatherLoadTask(val request: WeatherRequest) : JsonDownloadTask(buildUrl(request)) {
    init {
        manual = request.manual
    }

    override fun doRun() {
        super.doRun()
        // A throw here makes the base task finish with this error on the main thread, and no
        // record is stored.
        val weatherJson = JsonUtil.findObject(json as? JsonObject, "weather") ?: throw IOException("No weather in the answer: $url")
        val weather = Weather()
        weather.readJson(weatherJson)
        WeatherManager.getCurrentWeatherCache().putRecord(CurrentWeatherRecord(request, weather))
    }

    companion object {
        private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

        private fun buildUrl(request: WeatherRequest): String {
            // With provider "foreca", no station and request params {a=1}, the URL ends in
            // "&provider=foreca&output=json&a=1".
            val url = StringBuilder(YoServer.serverUrl ?: throw IllegalStateException("No server url"))
            url.append("?request=current&location=").append(encode(LocationUtil.denormalizeId(request.locationId)))
            url.append("&provider=").append(encode(request.providerId))
            request.stationId?.let { url.append("&station=").append(encode(it)) }
            url.append("&output=json")
            if (YoServer.requestParams.isNotEmpty()) url.append("&").append(StringUtil.toUrlParams(YoServer.requestParams))
            return url.toString()
        }
    }
}
