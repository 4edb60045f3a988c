package app.ui

import androidx.fragment.app.Fragment

/**
 * Base of [TripsFragment] in place of the Hilt-generated one. The screen has no injected fields;
 * its view models come from the host activity's (Hilt) view-model factory.
 */
abstract class Hilt_TripsFragment : Fragment()
