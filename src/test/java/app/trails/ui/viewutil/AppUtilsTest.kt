/*
 * Exercises the AppUtils helpers under Robolectric against a started MainActivity, whose
 * mapViewHolder serves as a real parent for views and fragments. Image-header tests feed byte
 * fixtures to Glide's DefaultImageHeaderParser, both as plain streams and through a stream that
 * refuses mark. Asynchronous helpers are checked by idling the main looper in a loop until a
 * condition holds, since Dispatchers.Main and postValue deliver through that looper.
 */
package app.trails.ui.viewutil

import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper.getMainLooper
import android.os.Looper.myLooper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.trails.MainActivity
import app.trails.screens.map.MapFragment
import app.trails.ui.tree.RegionNode
import com.andb.apps.trails.R
import com.andb.apps.trails.data.model.SkiArea
import com.andb.apps.trails.data.model.SkiRegion
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.google.android.material.chip.Chip
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayInputStream
import java.io.FilterInputStream

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    /**
     * Built on first use, so tests that never touch activity skip starting one; JUnit makes a new
     * instance per test, so no activity is shared.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val parsers = listOf(DefaultImageHeaderParser())
    private val pool = LruArrayPool()
    private val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + ByteArray(17) + 2
    // A JPEG whose EXIF block holds one entry: orientation 6.
    private val jpeg = byteArrayOf(-1, -40, -1, -31, 0, 34, 69, 120, 105, 102, 0, 0, 77, 77, 0, 42, 0, 0, 0, 8,
        0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0)

    /**
     * Refusing mark drives the header helpers into their RecyclableBufferedInputStream path.
     */
    private fun unmarkable(bytes: ByteArray) =
        object : FilterInputStream(ByteArrayInputStream(bytes)) { override fun markSupported() = false }

    /**
     * Runs queued main-looper work until done holds, giving up silently after 5000 ms so the next
     * assertion reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) shadowOf(getMainLooper()).idle()
    }

    /**
     * Glide keeps each manager in a hidden fragment under this tag; the cast fails if none was
     * added to the given manager.
     */
    private fun glideManager(manager: FragmentManager) =
        (manager.findFragmentByTag("com.bumptech.glide.manager") as SupportRequestManagerFragment).requestManager

    /**
     * Regions get name "r<id>", empty details and no area ids, so in these tests
     * hasSelectableFilters depends on childIDs alone.
     */
    private fun region(id: Int, parentId: Int?, childIDs: List<Int> = emptyList(), hide: Boolean = false) =
        SkiRegion(id, "r$id", "", parentId, childIDs, emptyList(), hide)

    @Test
    fun collectionHelpers() {
        val seen = mutableListOf<Int>()
        listOf(1, 2).forEachItem { seen += it }
        assertEquals(listOf(1, 2), seen)
        // A set with the same elements in another order matches, since only size and contains are
        // checked.
        assertTrue(listOf(1, 2, 3).equalsUnordered(setOf(3, 1, 2)))
        assertFalse(listOf(1, 2).equalsUnordered(listOf(1, 3)))
        assertFalse(listOf(1).equalsUnordered(listOf(1, 1)))
    }

    @Test
    fun checkArgumentThrowsItsMessageWhenFalse() {
        true.checkArgument("unused")
        assertEquals("bad", assertThrows(IllegalArgumentException::class.java) { false.checkArgument("bad") }.message)
    }

    @Test
    @Config(qualifiers = "440dpi")
    fun dpToPxTruncates() = assertEquals(11, 4.dpToPx())

    @Test
    fun commitOrApplyReachesThePreferences() {
        val preferences = activity.getSharedPreferences("test", 0)
        preferences.edit().putInt("committed", 1).commitOrApply(true)
        preferences.edit().putInt("applied", 2).commitOrApply(false)
        // Both values read back at once, since apply updates the in-memory preferences before
        // returning.
        assertEquals(listOf(1, 2), listOf(preferences.getInt("committed", 0), preferences.getInt("applied", 0)))
    }

    @Test
    fun stringRules() {
        // "build/intermediates/jar/" is exactly 24 characters, so only the class path remains;
        // "short" is under 24 and becomes empty.
        assertEquals("app.trails.MainActivity", "build/intermediates/jar/app/trails/MainActivity".toJavaClassName())
        assertEquals("", "short".toJavaClassName())
        assertEquals(listOf(true, false, true), listOf("map.pdf", "map.PDF", "pdf").map { it.isPdf() })
        assertTrue(Uri.parse("content://media/external/images/1").isMediaUri())
        assertFalse(Uri.parse("file://media/external/images/1").isMediaUri())
        assertFalse(null.isMediaUri())
    }

    @Test
    fun thumbImageIsTheScrollersThumb() =
        assertEquals(R.id.thumbIV, RecyclerViewFastScroller(activity).thumbImage.id)

    @Test
    fun imageHeaders() {
        assertEquals(6, parsers.getOrientation(ByteArrayInputStream(jpeg), pool))
        assertEquals(ImageType.JPEG, parsers.getType(ByteArrayInputStream(jpeg), pool))
        assertEquals(ImageType.UNKNOWN, parsers.getType(ByteArrayInputStream(ByteArray(30)), pool))
        assertEquals(-1, parsers.getOrientation(null, pool))
        assertEquals(ImageType.UNKNOWN, parsers.getType(null, pool))
        // The same fixtures through unmarkable streams check that wrapping gives the parsers the
        // same bytes.
        assertEquals(6, parsers.getOrientation(unmarkable(jpeg), pool))
        assertEquals(ImageType.PNG, parsers.getType(unmarkable(png), pool))
    }

    @Test
    fun rectOnScreenIsTheViewsBounds() {
        val view = View(activity)
        activity.findViewById<FrameLayout>(R.id.mapViewHolder).addView(view)
        // layout sets the bounds directly without a measure pass; the expected Rect also needs
        // mapViewHolder and the window at the screen origin.
        view.layout(10, 20, 40, 60)
        assertEquals(Rect(10, 20, 40, 60), view.getRectOnScreen())
    }

    @Test
    fun createPagedSourceHoldsItsList() {
        val source = object : b.f.a.d {}.createPagedSource(listOf("a"), identifier = object : b.k.a.l_2<String, String> {})
        assertEquals(listOf("a"), (source as PagedSourceImpl<*>).list)
    }

    @Test
    fun coroutinesSwitchThreads() {
        var onMain: Boolean? = null
        var inBackground: Boolean? = null
        // The block runs on an IO thread, then hops to Main; that hop only runs when the test
        // idles the main looper, which idleUntil does until the job completes.
        val job = launchInBackground {
            inBackground = myLooper() != getMainLooper()
            runOnMainThread { onMain = myLooper() == getMainLooper() }
        }
        idleUntil { job.isCompleted }
        assertEquals(listOf(true, true), listOf(inBackground, onMain))
    }

    @Test
    fun liveDataHelpers() {
        // observeForever makes the mediator active, without which the source is never observed and
        // no transform runs; 4 turns into 40 once the posted value is delivered.
        val transformed = MutableLiveData(4).transformLiveData { it * 10 }.apply { observeForever {} }
        idleUntil { transformed.value != null }
        assertEquals(40, transformed.value)
        val source = MutableLiveData<Int?>(4)
        val nonNull = source.notNull().apply { observeForever {} }
        // notNull took 4 when first observed; the null is then dropped, so 4 remains.
        source.value = null
        assertEquals(4, nonNull.value)
    }

    @Test
    fun logTimedOperationLogsTheTimeOrThrowsForAnUnknownId() {
        // activity_main is a real resource, so reading succeeds and exactly one "time: ... ms"
        // line is logged; id 0 names none.
        logTimedOperation(R.layout.activity_main, activity)
        assertTrue(ShadowLog.getLogsForTag("timedOperation").single().msg.matches(Regex("time: \\S+ ms")))
        assertThrows(Resources.NotFoundException::class.java) { logTimedOperation(0, activity) }
    }

    @Test
    fun openMapFragmentNeedsATransitionNameAndShowsTheMap() {
        // An ImageView with no transitionName throws at the shared-element check; idling and the
        // null lookup then show no fragment was added.
        assertThrows(IllegalArgumentException::class.java) { openMapFragment(7, activity, ImageView(activity)) }
        shadowOf(getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("mapView"))
        openMapFragment(7, activity, ImageView(activity).apply { transitionName = "map" })
        shadowOf(getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("mapView") as MapFragment
        assertEquals(7, fragment.requireArguments().getInt("mapKey"))
        // The view's name arrived through the arguments openMapFragment set, which is what pairs
        // it with the shared element.
        assertEquals("map", fragment.requireView().transitionName)
        assertEquals(R.id.mapViewHolder, fragment.id)
        assertEquals("mapView", activity.supportFragmentManager.getBackStackEntryAt(0).name)
        assertNotEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Test
    fun openUrlStartsAView() {
        // The application context is not an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK;
        // the shadow records the intent instead of starting anything.
        openUrl(activity.application, "https://example.com")
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.com", Intent.FLAG_ACTIVITY_NEW_TASK),
            listOf(intent.action, intent.dataString, intent.flags))
    }

    @Test
    fun chipIcon() {
        val chip = Chip(activity)
        val icon = ColorDrawable()
        hideChipIcon(chip)
        assertFalse(chip.isChipIconVisible)
        // At Robolectric's default density of 1, 8 dp is 8 px.
        assertEquals(8f, chip.textStartPadding)
        showChipIcon(chip, icon)
        // A null icon keeps the earlier one, which assertSame below relies on.
        showChipIcon(chip, null)
        assertTrue(chip.isChipIconVisible)
        assertEquals(0f, chip.textStartPadding)
        assertSame(icon, chip.chipIcon)
    }

    @Test
    fun bindCountShowsZeroAndHidesNullOrNegative() {
        val view = TextView(activity)
        // One view is reused, so each visibility is read right after its own bindCount call; the
        // string resource comes from the Material library and takes one argument.
        val shown = listOf(0, null, -1).map { bindCount(view, it, R.string.mtrl_chip_close_icon_content_description); view.visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), shown)
        bindCount(view, 3, R.string.mtrl_chip_close_icon_content_description)
        assertEquals("Remove 3", view.text.toString())
    }

    @Test
    fun toTreeOrdersChildrenAndAreas() {
        // Region 1 lists 3 before 2 and leaves 4 unlisted, so 4 sorts last. Area 10 sits under 1
        // and 2, so areaCount is 2 direct areas plus 1 in child 2, giving 3.
        val regions = listOf(region(1, null, listOf(3, 2)), region(4, 1), region(2, 1), region(3, 1))
        val areas = listOf(SkiArea(11, "b", listOf(1)), SkiArea(10, "a", listOf(1, 2)))
        val tree = regions[0].toTree(regions, areas)
        assertEquals(listOf(3, 2, 4), tree.children.map(RegionNode::id))
        assertEquals(listOf("a", "b"), tree.areas.map(SkiArea::name))
        assertEquals(3, tree.areaCount)
        assertFalse(tree.hasSelectableFilters)
    }

    @Test
    fun toTreeHidesEmptyChildrenAndFlagsMissingIds() {
        // Hide is set and region 2 has no area, so only 3, which holds area 10, stays.
        val regions = listOf(region(1, null, listOf(2, 3), hide = true), region(2, 1), region(3, 1))
        val hidden = regions[0].toTree(regions, listOf(SkiArea(10, "a", listOf(3))))
        assertEquals(listOf(3), hidden.children.map(RegionNode::id))
        // Region 5 lists child 99, yet no region has parentId 5, so the flag is set.
        assertTrue(region(5, null, listOf(99)).toTree(regions, emptyList()).hasSelectableFilters)
    }

    @Test
    fun requestManagerFollowsTheHostingFragment() {
        val fragment = MapFragment()
        // commitNow attaches the fragment and creates its view before getRequestManagerFor walks
        // the hierarchy.
        activity.supportFragmentManager.beginTransaction().add(R.id.mapViewHolder, fragment).commitNow()
        val inFragment = fragment.requireView().getRequestManagerFor()
        val outside = activity.findViewById<View>(R.id.mapViewHolder).getRequestManagerFor()
        // A view on the application context has no activity and gets the application manager,
        // distinct from both.
        val noActivity = View(activity.application).getRequestManagerFor()
        // Idling lets Glide's pending manager-fragment transactions run so glideManager can find
        // them by tag.
        shadowOf(getMainLooper()).idle()
        assertSame(glideManager(fragment.childFragmentManager), inFragment)
        assertSame(glideManager(activity.supportFragmentManager), outside)
        assertFalse(noActivity === inFragment || noActivity === outside)
    }

    @Test
    fun isWithinBoundsIsInclusive() =
        assertEquals(listOf(true, false, false),
            listOf(512 to 384, 513 to 1, Int.MIN_VALUE to 0).map { isWithinBounds(it.first, it.second) })
}
