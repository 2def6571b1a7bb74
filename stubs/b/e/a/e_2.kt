// Stand-in for Glide's entry point as getRequestManagerFor calls it: the app's one retriever,
// whose factory makes GlideRequestManager.
package b.e.a

import android.content.Context
import app.trails.util.glide.GlideRequestManager
import b.e.a.q.l_2

object e_2 {
    private val retriever by lazy { l_2(::GlideRequestManager) }

    fun c(context: Context) = retriever
}
