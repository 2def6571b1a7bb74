/*
 * Defines the node type toTree builds and the comparators it sorts sibling regions and areas with.
 */
package app.trails.ui.tree

import com.andb.apps.trails.data.model.SkiArea
import com.andb.apps.trails.data.model.SkiRegion

data class RegionNode(
    val id: Int,
    val name: String,
    val details: String,
    val children: List<RegionNode>,
    val areas: List<SkiArea>,
    val hasSelectableFilters: Boolean
) {
    /**
     * Counts areas over the whole subtree, so an area listed under both a region and its child
     * counts once at each level.
     */
    val areaCount: Int get() = areas.size + children.sumOf { it.areaCount }
}

/** Orders nodes as the parent lists their ids; nodes it doesn't list come after, by name. */
class RegionSortKey(parent: SkiRegion) : Comparator<RegionNode> by compareBy(
    { parent.childIDs.indexOf(it.id).let { index -> if (index < 0) Int.MAX_VALUE else index } },
    { it.name }
)

class AreaSortKey : Comparator<SkiArea> by compareBy({ it.name })
