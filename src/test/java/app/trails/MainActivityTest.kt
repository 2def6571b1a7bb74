/*
 * Starts MainActivity through Robolectric's full create-to-resume sequence and checks that the
 * mapViewHolder container from its layout is shown.
 */
package app.trails

import android.widget.FrameLayout
import com.andb.apps.trails.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheMapContainer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.findViewById<FrameLayout>(R.id.mapViewHolder).isShown)
    }
}
