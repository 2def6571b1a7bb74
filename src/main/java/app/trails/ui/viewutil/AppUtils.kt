/*
 * Top-level helpers for views, images, coroutines, LiveData and the region tree, most working
 * alone and holding no state. Some come in pairs that must stay consistent: showChipIcon and
 * hideChipIcon set opposite paddings, getOrientation and getType share one mark-and-reset protocol
 * over a parser list, and transformLiveData and notNull feed a MediatorLiveData through the
 * observers in LiveDataObservers. toTree recurses over flat region and area lists and sorts with
 * the comparators beside RegionNode. openMapFragment hands the tapped image's transitionName to
 * MapFragment, and getRequestManagerFor walks up from a view to the fragment or activity whose
 * lifecycle Glide should follow, using scratch maps on the shared retriever.
 */
package app.trails.ui.viewutil

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.trails.screens.map.MapFragment
import app.trails.screens.timing.TimedOperation
import app.trails.ui.tree.AreaSortKey
import app.trails.ui.tree.RegionNode
import app.trails.ui.tree.RegionSortKey
import app.trails.util.LiveDataTransform
import app.trails.util.NonNullObserver
import app.trails.util.glide.GlideRequestManager
import com.andb.apps.trails.R
import com.andb.apps.trails.data.model.SkiArea
import com.andb.apps.trails.data.model.SkiRegion
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.util.Util
import com.google.android.material.chip.Chip
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.util.Objects

fun <T> Collection<T>.forEachItem(block: (T) -> Unit) {
    for (element in this) {
        block(element)
    }
}

/**
 * Returns quietly on true; on false throws IllegalArgumentException carrying message unchanged.
 */
fun Boolean.checkArgument(message: String) {
    if (!this) {
        throw IllegalArgumentException(message)
    }
}

/**
 * Uses the system display density, not a Context, and truncates: 4 at density 2.75 gives 11.0, so
 * 11.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Multiplicity is not compared: [a, a, b] and [a, b, b] count as equal because sizes match and
 * every element is found.
 */
fun <T> Collection<T>.equalsUnordered(other: Collection<T>): Boolean {
    if (this === other) return true
    // The size check is what rejects [1] against [1, 1], since contains alone would accept it.
    if (this.size != other.size) return false
    return this.all { other.contains(it) }
}

/**
 * commit writes to disk before returning and its Boolean result is dropped; apply updates memory
 * at once and writes later, so values are readable right after either call.
 */
fun SharedPreferences.Editor.commitOrApply(useCommit: Boolean) {
    if (useCommit) {
        commit()
    } else {
        apply()
    }
}

/**
 * Drops the first 24 characters and turns the remaining slashes into dots.
 */
fun String.toJavaClassName(): String = substring(this.length.coerceAtMost(24)).replace('/', '.')

/**
 * Looks up the child with id thumbIV in the scroller's own views on every access; nothing is
 * cached.
 */
val RecyclerViewFastScroller.thumbImage : ImageView
    get() = findViewById(R.id.thumbIV)

/** Returns the orientation reported by the first parser that knows it, or `-1` if none does. */
@Throws(IOException::class)
fun List<ImageHeaderParser>.getOrientation(
    inputStream: InputStream?, byteArrayPool: ArrayPool
): Int {
    // A null stream returns -1 before any parser is tried.
    if (inputStream == null) {
        return -1
    }
    var toUse: InputStream = inputStream
    // Streams that cannot mark are wrapped first, because every parser must start from the same
    // position via reset.
    if (!inputStream.markSupported()) {
        // The wrapper buffers bytes taken from byteArrayPool, so whatever one parser reads can be
        // replayed for the next.
        toUse = RecyclableBufferedInputStream(inputStream, byteArrayPool)
    }
    // 5242880 bytes (5 × 1024 × 1024) is the read limit; reset only works if parsers read less
    // than that.
    toUse.mark(5242880)
    // Parsers are tried in list order and the first result other than -1 wins; an empty list
    // yields -1.
    for (i in 0 until size) {
        val parser = get(i)
        // The stream is rewound after every parser, also when the parser throws.
        val orientation = try {
            parser.getOrientation(toUse, byteArrayPool)
        } finally {
            toUse.reset()
        }
        if (orientation != -1) {
            return orientation
        }
    }
    return -1
}



/**
 * Left and top come from getLocationOnScreen, right and bottom add the current width and height,
 * so before layout the Rect is empty at the view's location.
 */
fun View.getRectOnScreen(): Rect {
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + this.width, location[1] + this.height)
}

/**
 * Mirrors getOrientation with UNKNOWN in place of -1: a null stream, an empty list or a header no
 * parser recognizes all give UNKNOWN.
 */
@Throws(IOException::class)
fun List<ImageHeaderParser>.getType(
    inputStream: InputStream?, byteArrayPool: ArrayPool
): ImageHeaderParser.ImageType {
    if (inputStream == null) {
        return ImageHeaderParser.ImageType.UNKNOWN
    }
    var toUse: InputStream = inputStream
    if (!inputStream.markSupported()) {
        toUse = RecyclableBufferedInputStream(inputStream, byteArrayPool)
    }
    // Same mark/reset rule as getOrientation, so every parser sees the stream from its start.
    toUse.mark(5242880)
    for (i in 0 until size) {
        val parser = get(i)
        val type = try {
            parser.getType(toUse)
        } finally {
            toUse.reset()
        }
        // The first known type wins; an exception from a parser propagates after the stream is
        // reset.
        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type
        }
    }
    return ImageHeaderParser.ImageType.UNKNOWN
}

/**
 * True only for a content URI whose authority is MediaStore.AUTHORITY; a file URI with the same
 * authority, or a null Uri, gives false.
 */
fun Uri?.isMediaUri(): Boolean =
    this != null && ContentResolver.SCHEME_CONTENT == this.scheme && MediaStore.AUTHORITY == this.authority

/**
 * Compares the last three characters, case-sensitively: "map.pdf" is true, "map.PDF" false, and
 * "pdf" itself true.
 */
fun String.isPdf() = this.substring(this.length - this.length.coerceAtMost(3)) == "pdf"

/**
 * Passes every argument unchanged to PagedSourceImpl; list defaults to empty, key to null and
 * isFiltered to false.
 */
fun <T> b.f.a.d.createPagedSource(
    list: List<T> = emptyList(),
    key: String? = null,
    identifier: b.k.a.l_2<T, T>,
    isFiltered: Boolean = false
): c.w.b_2<b.f.a.d, List<T>> = PagedSourceImpl<T>(list, key, identifier, isFiltered)

/**
 * Suspends the caller until block has finished on Dispatchers.Main; block's result is discarded.
 */
suspend fun runOnMainThread(block : suspend CoroutineScope.()->Unit) {
    withContext(Dispatchers.Main, block)
}

/**
 * The source is observed only while the returned LiveData has an active observer; each value then
 * starts its own background transform, so with transforms of different length results are posted
 * in completion order, not source order.
 */
fun <T,R> LiveData<T>.transformLiveData(transform: suspend CoroutineScope.(T) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    result.addSource(this, LiveDataTransform(result, transform))
    return result
}

/**
 * Each call makes a new scope not tied to any lifecycle; only the returned Job can cancel it.
 */
fun launchInBackground(block: suspend CoroutineScope.()->Unit): Job = CoroutineScope(Dispatchers.IO).launch(block = block)

/**
 * Nulls are dropped and the rest set synchronously, so the result keeps the last non-null value: 4
 * followed by null leaves 4.
 */
fun <T> LiveData<T>.notNull(): LiveData<T> {
    val result = MediatorLiveData<T>()
    result.addSource(this,NonNullObserver(result))
    return result
}

/**
 * An id that names no resource throws Resources.NotFoundException from the read, before anything
 * is logged.
 */
fun logTimedOperation(id: Int, context: Context){
    val timedOperation = TimedOperation(context, id)
    val start = System.nanoTime().toFloat()
    timedOperation.invoke()
    val end = System.nanoTime().toFloat()
    // The nanosecond difference divided by 1,000,000 gives milliseconds: 1,500,000 ns logs as 1.5
    // ms.
    Log.d("timedOperation","time: ${(end - start)/1000000} ms")
}

/**
 * Puts a MapFragment into mapViewHolder, tagged and back-stacked as "mapView", with the image's
 * transitionName as both shared-element names so the transition lands on MapFragment's ImageView.
 * context must itself be a FragmentActivity, since a ContextWrapper fails the cast.
 */
fun openMapFragment(mapId:Int, context: Context,view: ImageView){
    val activity = context as FragmentActivity
        val fragment = MapFragment()
        val args = Bundle().apply {
            putInt("mapKey",mapId)
            putString("transitionName", view.transitionName)
        }
        fragment.arguments = args
        val transaction = g.l.b.a(activity.supportFragmentManager)
        // Written straight to the field, with the effect of setReorderingAllowed(true).
        transaction.mReorderingAllowed = true
        transaction.addToBackStack("mapView")
        // Registers the image as a shared element of the transaction
        val name = view.transitionName
        // Source and target names are both the view's transitionName; a view without one throws
        // before h() commits anything.
        val sourceName = view.transitionName
            ?: throw IllegalArgumentException("Unique transitionNames are required for all sharedElements")
        // Both lists are created here together when the source list is null; once they exist,
        // neither name may already be in them.
        if (transaction.mSharedElementSourceNames == null) {
            transaction.mSharedElementSourceNames = ArrayList()
            transaction.mSharedElementTargetNames = ArrayList()
        } else {
            if (transaction.mSharedElementTargetNames.contains(name)) {
                throw IllegalArgumentException("A shared element with the target name '$name' has already been added to the transaction.")
            }
            if (transaction.mSharedElementSourceNames.contains(sourceName)) {
                throw IllegalArgumentException("A shared element with the source name '$sourceName' has already been added to the transaction.")
            }
        }
        // Both lists grow together, so index i of the source names pairs with index i of the
        // target names.
        transaction.mSharedElementSourceNames.add(sourceName)
        transaction.mSharedElementTargetNames.add(name)
        transaction.mTransition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN
        transaction.doAddOp(R.id.mapViewHolder, fragment, "mapView", 2)
        transaction.h()
        // The fullscreen flag is added right after the transaction is handed off, and this method
        // never clears it.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun openUrl(context: Context, url: String){
    // Uri.parse does not validate the string; if no installed app handles the VIEW intent,
    // startActivity throws ActivityNotFoundException.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Needed so the activity can be started from a non-activity Context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}

/**
 * Tightens the layout around a visible icon: 4 dp after the chip and no text padding, where
 * hideChipIcon restores 6 dp, 6 dp and 8 dp.
 */
fun showChipIcon(chip: Chip,icon: Drawable?){
    // A null icon keeps the chip's current icon, but the icon is still made visible.
    icon?.let {
        chip.chipIcon = it
    }
    chip.isChipIconVisible = true
    chip.chipEndPadding = 4.dpToPx().toFloat()
    chip.textEndPadding = 0f
    chip.textStartPadding = 0f
}

fun hideChipIcon(chip: Chip){
    chip.isChipIconVisible = false
    chip.chipEndPadding = 6.dpToPx().toFloat()
    chip.textEndPadding = 6.dpToPx().toFloat()
    chip.textStartPadding = 8.dpToPx().toFloat()
}

/**
 * With a pattern such as "Remove %d", a value of 3 shows "Remove 3".
 */
fun bindCount(view: TextView, value: Int?, stringID: Int) {
    // Zero is still shown; only null or negative counts hide the view.
    if (value == null || value < 0){
        view.visibility = View.GONE
    } else {
        // The string resource is used as a format pattern with the count as its only argument.
        view.text = view.context.getString(stringID).format(value)
        view.visibility = View.VISIBLE
    }
}

/**
 * Builds the tree top-down: children are the regions in regionSource whose parentId is this
 * region's id, not those in childIDs, and each level rescans both source lists in full.
 */
fun SkiRegion.toTree(
    regionSource: List<SkiRegion>,
    areaSource: List<SkiArea>
): RegionNode {
    val parentRegion = this
    // Recurses once per level of parentId links, so those links must not form a cycle.
    val childRegionNodes = regionSource
        .filter { it.parentId == parentRegion.id }
        .map { it.toTree(regionSource, areaSource) }
        .filter {
            if (parentRegion.hideEmptyChildren) {
                it.areaCount > 0
            } else {
                true
            }
        }
        .sortedWith(RegionSortKey(parentRegion))
    val areasForRegion = areaSource
        .filter { it.parentIDs.contains(parentRegion.id) }
        .sortedWith(AreaSortKey())
    // True when the region lists child or area ids but none of them appear in the given sources.
    val hasSelectableFilters =
        (childRegionNodes.isEmpty() && parentRegion.childIDs
            .isNotEmpty()) ||
                (areasForRegion.isEmpty() && parentRegion.areaIDs.isNotEmpty())
    return RegionNode(
        parentRegion.id,
        parentRegion.name,
        parentRegion.details,
        childRegionNodes,
        areasForRegion,
        hasSelectableFilters
    )
}

/**
 * Finds the request manager for the innermost fragment whose root view is this view or an
 * ancestor, else for the view's activity, else for the application, so loads follow that owner's
 * lifecycle.
 */
fun View.getRequestManagerFor(): GlideRequestManager {
    val retriever = b.e.a.e_2.c(context)
    Objects.requireNonNull(retriever)
    val requestManager: RequestManager
    // When this holds, the application-context manager is used and no view walk happens.
    if (Util.isOnBackgroundThread()) {
        requestManager = retriever.get(context.applicationContext)
    } else {
        Objects.requireNonNull(context, "Unable to obtain a request manager for a view without a Context")
        val activity = retriever.findActivity(context)
        if (activity != null) {
            if (activity is FragmentActivity) {
                // The view-to-fragment map is cleared before filling and again after the walk, so
                // no views stay referenced.
                retriever.g.clear()
                // Fills g with the root view of every fragment that has a view, nested child
                // fragments included; only the main thread gets here, so the shared map is never
                // filled concurrently.
                b.e.a.q.l_2.c(activity.supportFragmentManager.fragments, retriever.g)
                val content = activity.findViewById<View>(android.R.id.content)
                var current: View = this
                var fragment: Fragment? = null
                // Walks up from this view until a fragment hosting it is found
                while (current != content) {
                    // Keys are fragment root views, so a hit means current is such a root; walking
                    // upward from this view reaches the innermost hosting fragment first.
                    fragment = retriever.g.getOrDefault(current, null)
                    // The walk stops at the content view, at the first hosting fragment, or when a
                    // parent is not a View.
                    if (fragment != null || current.parent !is View) {
                        break
                    }
                    current = current.parent as View
                }
                retriever.g.clear()
                // With no hosting fragment the activity's manager is used.
                requestManager = if (fragment != null) retriever.get(fragment) else retriever.get(activity)
            } else {
                // Same walk for an activity that is not a FragmentActivity, over platform
                // fragments and map h.
                retriever.h.clear()
                retriever.b(activity.fragmentManager, retriever.h)
                val content = activity.findViewById<View>(android.R.id.content)
                var current: View = this
                var fragment: android.app.Fragment? = null
                while (current != content) {
                    fragment = retriever.h.getOrDefault(current, null)
                    if (fragment != null || current.parent !is View) {
                        break
                    }
                    current = current.parent as View
                }
                retriever.h.clear()
                if (fragment == null) {
                    requestManager = retriever.get(activity)
                } else {
                    if (fragment.activity == null) {
                        throw IllegalArgumentException("You cannot start a load on a fragment before it is attached")
                    }
                    requestManager = if (!Util.isOnBackgroundThread()) {
                        val childFragmentManager = fragment.childFragmentManager
                        retriever.d(fragment.activity, childFragmentManager, fragment, fragment.isVisible)
                    } else {
                        retriever.get(fragment.activity.applicationContext)
                    }
                }
            }
        } else {
            requestManager = retriever.get(context.applicationContext)
        }
    }
    // The cast relies on the retriever's factory, which e_2 sets to build GlideRequestManager.
    return requestManager as GlideRequestManager
}

fun isWithinBounds(width:Int, height:Int): Boolean{
    // Int.MIN_VALUE in either dimension always fails; otherwise both limits are inclusive, so
    // 512×384 passes and 513×1 fails.
    if (width == Int.MIN_VALUE || height == Int.MIN_VALUE) return false
    return width <= 512 && height <= 384
}
