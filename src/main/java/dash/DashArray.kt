package dash

/** Line dash pattern: dash length and gap length, in line widths. */
typealias DashArray = Pair<Float, Float>
