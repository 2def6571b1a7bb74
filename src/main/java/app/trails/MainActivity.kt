/*
 * Hosts the activity_main layout, whose mapViewHolder container receives map fragments.
 */
package app.trails

import androidx.fragment.app.FragmentActivity
import com.andb.apps.trails.R

class MainActivity : FragmentActivity(R.layout.activity_main)
