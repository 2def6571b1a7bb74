// Stand-in for Glide's request-manager retriever as getRequestManagerFor calls it: the real
// RequestManagerRetriever, with the members that are private there for finding the activity and
// fragments behind views.
package b.e.a.q

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.manager.RequestManagerRetriever

class l_2(factory: RequestManagerFactory) : RequestManagerRetriever(factory) {
    val g = HashMap<View, Fragment?>()
    val h = HashMap<View, android.app.Fragment?>()

    fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    fun b(fragmentManager: android.app.FragmentManager, map: MutableMap<View, android.app.Fragment?>) {
        for (fragment in fragmentManager.fragments) {
            fragment.view?.let { map[it] = fragment }
            b(fragment.childFragmentManager, map)
        }
    }

    /**
     * Ignores activity, fragmentManager and isVisible and calls get(fragment), unlike Glide's
     * fragmentGet, which looks up or adds its manager fragment in the given fragmentManager.
     */
    fun d(activity: Activity, fragmentManager: android.app.FragmentManager, fragment: android.app.Fragment, isVisible: Boolean) =
        get(fragment)

    companion object {
        fun c(fragments: List<Fragment>, map: MutableMap<View, Fragment?>) {
            for (fragment in fragments) {
                fragment.view?.let { map[it] = fragment }
                c(fragment.childFragmentManager.fragments, map)
            }
        }
    }
}
