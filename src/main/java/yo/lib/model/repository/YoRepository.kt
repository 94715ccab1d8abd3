/*
 * Holder of the location, landscape and showcase repositories. A single instance is created with
 * the class and returned by geti().
 */
package yo.lib.model.repository

import yo.lib.model.landscape.LandscapeShowcaseRepository
import yo.lib.model.location.database.LocationRepository

class YoRepository {
    val locationRepository = LocationRepository()
    val landscapeRepository = LandscapeRepository()
    val showcaseRepository = LandscapeShowcaseRepository()

    companion object {
        private val instance = YoRepository()

        @JvmStatic fun geti() = instance
    }
}
