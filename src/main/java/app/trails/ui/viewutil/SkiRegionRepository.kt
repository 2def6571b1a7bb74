/*
 * Declares ways to look up one ski region by id, observe all regions, and replace them all.
 */
package app.trails.ui.viewutil

import androidx.lifecycle.LiveData
import com.andb.apps.trails.data.model.SkiRegion

interface SkiRegionRepository {

    fun getById(regionId: Int): SkiRegion?

    fun getAll():LiveData<List<SkiRegion>>

    fun replaceAll(input: List<SkiRegion>)

}
