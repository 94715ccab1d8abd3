/*
 * Finds the landscapes attached to a location's server data that the user has not yet been
 * notified about, and marks them as notified. Both functions follow the same path. They take the
 * location id, read its server info's landscape manifests, convert each manifest id with
 * LandscapeServer.toLandscapeId, and look up the matching entry in the shared
 * LandscapeInfoCollection. One function reads that entry's isNotified flag and the other sets it.
 * A null id or an empty manifest list gives no work.
 */
package yo.host.locationsync2

import remote.server.client.api.landscape.LandscapeServer
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection

fun getNewLandscapeIds(locationId: String?): Array<String>
{
    rs.lib.mp.thread.ThreadChecker.check()
    if (locationId == null) return arrayOf()
    val info = LocationInfoCollection.get(locationId)
    val serverInfo = info.getServerInfo()
    val manifests = serverInfo.getLandscapes()
    if (manifests == null || manifests.isEmpty()) {
        return arrayOf()
    }

    val result = ArrayList<String>()
    for (value in manifests) {
        val manifestId = value.getId()
        val id = LandscapeServer.toLandscapeId(checkNotNull(manifestId))
        // A manifest with no LandscapeInfo entry yet is skipped, so it is neither reported nor
        // marked.
        val landscapeInfo = LandscapeInfoCollection.geti().get(id) ?: continue
        if (!landscapeInfo.isNotified) {
            // The manifest id is returned, not the converted landscape id.
            result.add(manifestId)
        }
    }

    return result.toTypedArray<String>()
}

fun markLandscapesNotified(locationId: String?) {
    rs.lib.mp.thread.ThreadChecker.check()
    if (locationId == null) {
        return
    }
    val info = LocationInfoCollection.get(locationId)
    val serverInfo = info.getServerInfo()
    val manifests = serverInfo.getLandscapes()
    if (manifests == null || manifests.isEmpty()) {
        return
    }

    for (value in manifests)
    {
        val manifestId = value.getId()
        val id = LandscapeServer.toLandscapeId(checkNotNull(manifestId))
        val landscapeInfo = LandscapeInfoCollection.geti().get(id) ?: continue
        if (!landscapeInfo.isNotified) {
            landscapeInfo.setNotified(true)
            landscapeInfo.apply()
        }
    }

    // Each changed entry is applied first, then the collection itself once.
    LandscapeInfoCollection.geti().apply()
}
