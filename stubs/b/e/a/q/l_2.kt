// Stand-in for Glide's request-manager retriever as getRequestManagerFor calls it: finds the
// activity and fragments behind views and hands on to the real RequestManagerRetriever.
package b.e.a.q

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.manager.RequestManagerRetriever

class l_2(private val retriever: RequestManagerRetriever) {
    val g = HashMap<View, Fragment?>()
    val h = HashMap<View, android.app.Fragment?>()

    fun a(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> a(context.baseContext)
        else -> null
    }

    fun b(fragmentManager: android.app.FragmentManager, map: MutableMap<View, android.app.Fragment?>) {
        for (fragment in fragmentManager.fragments) {
            fragment.view?.let { map[it] = fragment }
            b(fragment.childFragmentManager, map)
        }
    }

    fun f(context: Context) = retriever.get(context)

    fun e(activity: FragmentActivity) = retriever.get(activity)

    fun e(activity: Activity) = retriever.get(activity)

    fun g(fragment: Fragment) = retriever.get(fragment)

    fun d(activity: Activity, fragmentManager: android.app.FragmentManager, fragment: android.app.Fragment, isVisible: Boolean) =
        retriever.get(fragment)

    companion object {
        fun c(fragments: List<Fragment>, map: MutableMap<View, Fragment?>) {
            for (fragment in fragments) {
                fragment.view?.let { map[it] = fragment }
                c(fragment.childFragmentManager.fragments, map)
            }
        }
    }
}
