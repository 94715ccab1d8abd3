package rs.lib.mp

import android.os.Handler
import android.os.Looper

object MpRuntime {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Posts to the main thread. */
    @JvmStatic fun getMainThread(): Handler = handler
}
