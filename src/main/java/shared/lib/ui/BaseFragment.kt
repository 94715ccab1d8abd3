/*
 * Base for fragments whose view creation is logged: onCreateView writes one debug line under the
 * current tag, then passes the call unchanged to doCreateView. The tag stays "BaseFragment" until
 * setLogTag is called.
 */
package shared.lib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import rs.lib.mp.Logger

/** A fragment that makes its view in [doCreateView]; [setLogTag] names it in the log. */
abstract class BaseFragment : Fragment() {
    private var logTag = "BaseFragment"

    fun setLogTag(tag: String) {
        logTag = tag
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.d(logTag, "onCreateView")
        return doCreateView(inflater, container, savedInstanceState)
    }

    abstract fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
}
