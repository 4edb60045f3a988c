/*
 * Applies each observed value to the signup profile fragment, and the n fixed at construction
 * decides how t is cast and used. Branches either call the parent SignupFragment or change the
 * name fields and the logo's visibility, image and biases. A value of the wrong type fails at the
 * cast.
 */
package app.ui

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import android.util.TypedValue
import android.view.View
import app.events.CardActionEvent
import app.main.SignupFragment

class SignupObserver3(val f: SignupProfileFragment, val n: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (n) {
            0 ->{
                // The parent must be a SignupFragment; true loads the region map and false loads
                // the news data.
                if (t as Boolean) (f.parentFragment as SignupFragment).loadRegionMap()
                else {
                    (f.parentFragment as SignupFragment).loadNewsData()
                }
            }
            1->{
                val ev = t as CardActionEvent
                (f.parentFragment as SignupFragment).showError(ev.exception)
            }
            2 -> {
                val s = t as String
                f.editFirstName.setText(s)
            }
            3 -> {
                val s = t as String
                f.editLastName.setText(s)
            }
            4 -> {
                val id = t as Int
                f.logo.setVisibility(id)
                // Once hidden, the logo gets vertical bias 0, which places it at the top of its
                // constrained range.
                if (id == View.INVISIBLE) {
                    val lp: ConstraintLayout.LayoutParams =
                        f.logo.getLayoutParams() as ConstraintLayout.LayoutParams
                    lp.verticalBias = 0f
                    f.logo.setLayoutParams(lp)
                    f.logo.requestLayout()
                }
            }
            5 -> {
                val id = t as Int
                f.logo.setImageResource(id)
            }
            6 -> {
                val id = t as Int
                val lp: ConstraintLayout.LayoutParams =
                    f.logo.getLayoutParams() as ConstraintLayout.LayoutParams
                val t = TypedValue ()
                // The Int is a resource id whose value, with references resolved, is read as a
                // float for the vertical bias.
                f.resources.getValue (id, t, true)
                lp.verticalBias = t.float
                f.logo.setLayoutParams(lp)
                f.logo.requestLayout()
            }
            7 -> {
                val r = t as Float
                val lp: ConstraintLayout.LayoutParams =
                    f.logo.getLayoutParams() as ConstraintLayout.LayoutParams
                lp.horizontalBias = r
                f.logo.setLayoutParams(lp)
                f.logo.requestLayout()
            }
            else -> {
                // Handles n above 7 and negative n; only true opens the secure fragment.
                if (t as Boolean) (f.parentFragment as SignupFragment).showSecureFragment()

            }
        }
    }

}
