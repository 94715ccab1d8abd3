/*
 * Holds back an activity's real creation until a start-up task has finished: onCreate either
 * creates at once or waits on the task's finish signal, and ready lets doDestroy run only after
 * doCreate has run.
 */
package core.app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task

/** A screen that waits for [initTask] (the app's start-up) to finish, then runs [doCreate]. */
abstract class BaseActivity<T : Fragment>(private val initTask: Task?) : AppCompatActivity() {
    private var ready = false

    fun isReady() = ready

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val task = initTask
        // A null task, or one that isn't running (finished or never started), creates at once.
        if (task == null || !task.isRunning()) {
            create(savedInstanceState)
            return
        }
        task.onFinishSignal.add(EventListener { if (!isDestroyed) create(savedInstanceState) })
    }

    private fun create(savedInstanceState: Bundle?) {
        ready = true
        doCreate(savedInstanceState)
    }

    override fun onDestroy() {
        if (ready) doDestroy()
        super.onDestroy()
    }

    protected abstract fun doCreate(savedInstanceState: Bundle?)

    protected open fun doDestroy() {}
}
