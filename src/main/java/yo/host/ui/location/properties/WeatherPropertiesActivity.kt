/*
 * Activity that hosts a WeatherPropertiesFragment and passes its intent extras on as the
 * fragment's arguments. It hands Host's initTask to BaseActivity.
 */
package yo.host.ui.location.properties

import android.os.Bundle
import core.app.ui.BaseActivity
import yo.host.Host
import yo.host.ui.weather.WeatherPropertiesFragment

/** Shows the weather properties of the location given as "extra_location_id". */
class WeatherPropertiesActivity : BaseActivity<WeatherPropertiesFragment>(Host.geti().initTask) {
    override fun doCreate(savedInstanceState: Bundle?) {
        // On re-creation the fragment manager restores the existing fragment, so adding another
        // here would show two.
        if (savedInstanceState != null) return
        val fragment = WeatherPropertiesFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }
}
