/*
 * Reads a raw resource fully into memory and closes it; logTimedOperation times one call.
 */
package app.trails.screens.timing

import android.content.Context

/** Reads the resource that [id] names in full. */
class TimedOperation(private val context: Context, private val id: Int) {
    operator fun invoke() = context.resources.openRawResource(id).use { it.readBytes() }
}
