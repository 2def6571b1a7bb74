/*
 * Flat region and area records; toTree links regions upward through parentId and areas through
 * parentIDs.
 */
package com.andb.apps.trails.data.model

data class SkiRegion(
    val id: Int,
    val name: String,
    val details: String,
    val parentId: Int?,
    val childIDs: List<Int>,
    val areaIDs: List<Int>,
    val hideEmptyChildren: Boolean
)

data class SkiArea(val id: Int, val name: String, val parentIDs: List<Int>)
