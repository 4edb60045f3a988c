package app.drawing

import androidx.annotation.DrawableRes

/** A drawable for the light theme and its variant for the dark one. */
data class DashArray(@DrawableRes val dayRes: Int, @DrawableRes val nightRes: Int)
