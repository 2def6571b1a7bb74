// Stand-in for the fast-scroller library, which no registry serves: a layout holding its thumb image.
package com.qtalk.recyclerviewfastscroller

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.andb.apps.trails.R

/**
 * Unlike the library's scroller, this one has no track, popup or touch scrolling.
 */
class RecyclerViewFastScroller(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    init {
        addView(ImageView(context).apply { id = R.id.thumbIV })
    }
}
