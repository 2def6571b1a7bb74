/*
 * Holds createPagedSource's arguments as public read-only properties.
 */
package app.trails.ui.viewutil

class PagedSourceImpl<T>(
    val list: List<T>,
    val key: String?,
    val identifier: b.k.a.l_2<T, T>,
    val isFiltered: Boolean
) : c.w.b_2<b.f.a.d, List<T>>
