package remote.server.client.api.landscape

/** The landscape server: landscape ids, and the client that downloads from it. */
object LandscapeServer {
    @JvmField val client = Client()

    /** The app's id of a landscape that the server lists under [shortId]. */
    @JvmStatic fun toLandscapeId(shortId: String) = "landscape:$shortId"

    class Client {
        /** Added to each request of the client. */
        var queryParams: String? = null
            private set

        fun setQueryParams(params: String) {
            queryParams = params
        }
    }
}
