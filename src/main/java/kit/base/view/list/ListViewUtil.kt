package kit.base.view.list

import android.widget.ListView

/** Common set-up of the app's lists. */
object ListViewUtil {
    /** A list where one row is chosen. */
    @JvmStatic fun setup(listView: ListView) {
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
    }
}
