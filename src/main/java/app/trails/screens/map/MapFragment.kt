/*
 * Builds its view in code as a bare ImageView whose transitionName comes from the arguments
 * openMapFragment fills from the tapped image; with no arguments the name stays null.
 */
package app.trails.screens.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/** Shows the map; its image is the target of the shared element named by the "transitionName" argument. */
class MapFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply { transitionName = arguments?.getString("transitionName") }
}
