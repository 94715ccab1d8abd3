package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.task.BaseTask
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Downloads a JSON document: [text] and [json] once it has finished with success. */
open class JsonDownloadTask(val url: String) : BaseTask() {
    /** Asked for by the user, not by a schedule. */
    var manual = false
    var text: String? = null
        private set
    var json: JsonElement? = null
        private set

    override fun doRun() {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code for $url")
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            json = Json.parseToJsonElement(body)
            text = body
        } finally {
            connection.disconnect()
        }
    }
}
