package remote.server.client.api.yo

/** The app's server: where requests go, and the parameters that each request carries. */
object YoServer {
    @JvmStatic var serverUrl: String? = null
        private set
    @JvmStatic var clientId: String? = null
        private set
    @JvmStatic var apiVersion = 1
    @JvmStatic var locationServerUrl: String? = null

    /** Added to every request; a null value is sent as a bare key. */
    @JvmStatic val requestParams = LinkedHashMap<String, String?>()

    @JvmStatic fun setup(serverUrl: String?, clientId: String?) {
        this.serverUrl = serverUrl
        this.clientId = clientId
    }
}
