package lib.core.platform.android.device.id

import android.provider.Settings
import app.core.AppEnvironment
import app.core.json.JsonUtil
import app.core.task.RunTask
import yo.lib.model.repository.Options

/** Keeps the device's Android id as the app's client id ("app/client_id" in the options), once. */
class AndroidIdTask : RunTask<Any>() {
    override fun doRun() {
        val options = Options.getWrite()
        val app = JsonUtil.findObject(options.json, "app", true)!!
        if (app.has("client_id")) return
        val id = Settings.Secure.getString(AppEnvironment.geti().getContext().contentResolver, Settings.Secure.ANDROID_ID)
        app.put("client_id", id)
        options.invalidate()
    }
}
