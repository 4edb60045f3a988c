/*
 * Adjusts parts of several screens each time their view tree finishes a layout pass, with type
 * choosing which fragment class target is cast to. Types 4 and 5 hide a restore description that
 * no longer fits its view. Types 1 to 3 work out how much of the window the soft keyboard hides
 * and write logo size, icon, alpha values and logo visibility into the signup view model. Type 0
 * toggles a balance button frame. Any other type sizes the PIN pad once, guarded by the fragment's
 * launched flag. Each branch casts target without a check, so type must match the fragment passed
 * in.
 */
package app.ui

import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.analytics2.SecureSettings
import app.main.PinFragment

/** Writes a value only when it differs: each write moves the logo, whose relayout runs the listener again. */
private fun <T> MutableLiveData<T>.update(v: T) {
    // The comparison uses equals, so a new but equal value is not posted again.
    if (value != v) value = v
}

/**
 * Holds the fragment whose views it changes; type selects the branch in onGlobalLayout.
 */
class LayoutChangeListener2(val target: Fragment, val type: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (type) {
            4 -> {
                val target = target as VirtualCardFragment
                // Any exception from reading or hiding the description is swallowed, and the view
                // stays as it was.
                try {
                    val title = target.buttonRestoreDescription
                    // Height the text needs: 3 lines of 40 px need 120 px, so a view only 100 px
                    // tall gets hidden.
                    val textHeight = title.lineCount * title.lineHeight
                    // Hide the description when it does not fit into its view
                    if (title.visibility == View.VISIBLE) {
                        val height = title.height
                        if (height < textHeight) {
                            title.visibility = View.GONE
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            // Same fit check as type 4, for VirtualCardFragment2.
            5 -> {
                val target = target as VirtualCardFragment2
                try {
                    val desc = target.buttonRestoreDescription
                    val textHeight = desc.lineCount * desc.lineHeight
                    if (desc.visibility == View.VISIBLE) {
                        val height = desc.height
                        if (height < textHeight) {
                            desc.visibility = View.GONE
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            1 -> {
                val target = target as SignupConfirmFragment
                val signupViewModel = target.signupViewModel
                val logo = target.logo
                val rootView = target.rootView
                val scrollView = target.scrollView

                val r = Rect()
                // r receives the visible part of the window; its bottom moves up when the keyboard
                // covers the lower screen.
                rootView.getWindowVisibleDisplayFrame(r)
                val HEIGHT_THRESHOLD = .5
                val SMALL_THRESHOLD = .25
                val rv = rootView.rootView.height
                // heightDiff is the height hidden below the visible frame. With a 2000 px root and
                // r.bottom at 1100 it is 900, above 0.25 × 2000 = 500, so the keyboard counts as
                // big, but not above 0.5 × 2000 = 1000, so it does not count as showing.
                val heightDiff = rv - r.bottom
                val isKeyboardShowing = heightDiff.toDouble() > HEIGHT_THRESHOLD * rv
                val isKeyboardBig = heightDiff.toDouble() > SMALL_THRESHOLD * rv
                // Resource ids are looked up by name through SecureSettings, switching the logo
                // width dimension and drawable between small and big variants.
                signupViewModel.imageRes.update(SecureSettings.getResId(if (isKeyboardBig) "signupSmallLogoWidthPercent" else "signupBigLogoWidthPercent", "dimen", null))
                signupViewModel.dimmedAlpha.update(if (isKeyboardBig) .0f else 0.3f)
                signupViewModel.iconRes.update(SecureSettings.getDrawableId(6, if (isKeyboardBig) "logo_registration" else "logo_registration_big", null, false))
                // Alpha is 0.4 without a big keyboard, 0.3 when big but not over half, and 0.2
                // when over half the window is hidden.
                signupViewModel.activeAlpha.update(if (isKeyboardBig) (if (isKeyboardShowing) 0.2f else 0.3f) else 0.4f)

                // While the keyboard hides no more than half the window, a logo whose stored value
                // is GONE becomes VISIBLE. Otherwise it becomes VISIBLE when it lies inside the
                // scroll view's drawing rect and INVISIBLE when it does not. A keyboard over half
                // the window makes it GONE.
                if (!isKeyboardShowing) {
                    // The logo is shown only while it is fully inside the visible part of the scroll view
                    signupViewModel.timerSeconds.value.let { visibility ->
                        if (visibility == View.GONE) return@let
                        val scrollBounds = android.graphics.Rect()
                        scrollView.getDrawingRect(scrollBounds)
                        val top = logo.y
                        val bottom = top + logo.height
                        // Checks logo.y and logo.y plus its height against the rect's top and
                        // bottom: a logo from 100 to 300 lies inside a rect from 0 to 800, so it
                        // falls through to VISIBLE.
                        if (scrollBounds.top <= top && scrollBounds.bottom >= bottom) return@let
                        signupViewModel.timerSeconds.update(View.INVISIBLE)
                        // Leaves onGlobalLayout so the VISIBLE write after the let block is
                        // skipped.
                        return
                    }
                    signupViewModel.timerSeconds.update(View.VISIBLE)
                } else signupViewModel.timerSeconds.update(View.GONE)
            }
            // Same computation as type 1 for SignupEmailFragment, writing to successIcon,
            // dimmedAlpha, errorIcon, enabledAlpha and stepIndex.
            2 -> {
                val target = target as SignupEmailFragment
                val signupViewModel = target.signupViewModel
                val logo = target.logo
                val rootView = target.root
                val scrollView = target.scrollView

                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val HEIGHT_THRESHOLD = .5
                val SMALL_THRESHOLD = .25
                val rv = rootView.rootView.height
                val heightDiff = rv - r.bottom
                val isKeyboardShowing = heightDiff.toDouble() > HEIGHT_THRESHOLD * rv
                val isKeyboardBig = heightDiff.toDouble() > SMALL_THRESHOLD * rv
                signupViewModel.successIcon.update(SecureSettings.getResId(if (isKeyboardBig) "signupSmallLogoWidthPercent" else "signupBigLogoWidthPercent", "dimen", null))
                signupViewModel.dimmedAlpha.update(if (isKeyboardBig) .0f else 0.3f)
                signupViewModel.errorIcon.update(SecureSettings.getDrawableId(6, if (isKeyboardBig) "logo_registration" else "logo_registration_big", null, false))
                signupViewModel.enabledAlpha.update(if (isKeyboardBig) (if (isKeyboardShowing) 0.2f else 0.3f) else 0.4f)

                // stepIndex plays the role timerSeconds has in type 1: GONE with a keyboard over
                // half the window, else VISIBLE or INVISIBLE by the scroll bounds check.
                if (!isKeyboardShowing) {
                    signupViewModel.stepIndex.value.let { visibility ->
                        if (visibility == View.GONE) return@let
                        val scrollBounds = android.graphics.Rect()
                        scrollView.getDrawingRect(scrollBounds)
                        val top = logo.y
                        val bottom = top + logo.height
                        if (scrollBounds.top <= top && scrollBounds.bottom >= bottom) return@let
                        signupViewModel.stepIndex.update(View.INVISIBLE)
                        return
                    }
                    signupViewModel.stepIndex.update(View.VISIBLE)
                } else {
                    signupViewModel.stepIndex.update(View.GONE)
                }
            }
            // Same computation as type 2 for SignupProfileFragment, whose model is read through
            // getSignupViewModel and whose visibility field is step.
            3 -> {
                val target = target as SignupProfileFragment
                val signupViewModel = target.getSignupViewModel()
                val logo = target.logo
                val rootView = target.root
                val scrollView = target.scrollView

                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val HEIGHT_THRESHOLD = .5
                val SMALL_THRESHOLD = .25
                val rv = rootView.rootView.height
                val heightDiff = rv - r.bottom
                val isKeyboardShowing = heightDiff.toDouble() > HEIGHT_THRESHOLD * rv
                val isKeyboardBig = heightDiff.toDouble() > SMALL_THRESHOLD * rv
                signupViewModel.successIcon.update(SecureSettings.getResId(if (isKeyboardBig) "signupSmallLogoWidthPercent" else "signupBigLogoWidthPercent", "dimen", null))
                signupViewModel.dimmedAlpha.update(if (isKeyboardBig) .0f else 0.3f)
                signupViewModel.errorIcon.update(SecureSettings.getDrawableId(6, if (isKeyboardBig) "logo_registration" else "logo_registration_big", null, false))
                signupViewModel.enabledAlpha.update(if (isKeyboardBig) (if (isKeyboardShowing) 0.2f else 0.3f) else 0.4f)

                if (!isKeyboardShowing) {
                    signupViewModel.step.value.let { visibility ->
                        if (visibility == View.GONE) return@let
                        val scrollBounds = android.graphics.Rect()
                        scrollView.getDrawingRect(scrollBounds)
                        val top = logo.y
                        val bottom = top + logo.height
                        if (scrollBounds.top <= top && scrollBounds.bottom >= bottom) return@let
                        signupViewModel.step.update(View.INVISIBLE)
                        return
                    }
                    signupViewModel.step.update(View.VISIBLE)
                } else {
                    signupViewModel.step.update(View.GONE)
                }
            }
            // Uses a 0.43 threshold: with a 2000 px root the keyboard counts as shown once more
            // than 860 px are hidden.
            0 -> {
                val target = target as CardNumberFragment
                val r = Rect()
                target.root.getWindowVisibleDisplayFrame(r)
                val HEIGHT_THRESHOLD = .43
                val rv = target.root.rootView.height
                val heightDiff = rv - r.bottom
                val isKeyboardShowing = heightDiff.toDouble() > HEIGHT_THRESHOLD * rv
                // The frame is hidden while the keyboard shows. Once the keyboard is gone the
                // frame is shown again only if isBusy is true; otherwise its visibility is left
                // unchanged.
                if (isKeyboardShowing) target.buttonBalanceFrame.visibility = View.GONE
                else if (target.cardNumberModel.isBusy.value == true) target.buttonBalanceFrame.visibility = View.VISIBLE
            }
            else -> {
                // Global layout fires again after every relayout, including the ones these new
                // sizes cause, so launched limits the sizing to the first pass that reaches here.
                val target = target as PinFragment
                if (!target.launched) {
                    // Square buttons sized by the height of the first button
                    val params = FrameLayout.LayoutParams(target.button1.height, target.button1.height, Gravity.CENTER)
                    target.button1.layoutParams = params
                    target.button2.layoutParams = params
                    target.button3.layoutParams = params
                    target.button4.layoutParams = params
                    target.button5.layoutParams = params
                    target.button6.layoutParams = params
                    target.button7.layoutParams = params
                    target.button8.layoutParams = params
                    target.button9.layoutParams = params
                    target.button0.layoutParams = params
                    // Digits take 90% of the number view's height and letters 75% of the letter
                    // view's height. A 100 px number view gives 90 px digits, a 63 px title and a
                    // 36 px subtitle.
                    val textSize = target.button1_num.height * .9f
                    val letterSize = target.button1_char.height * .75f
                    target.button1_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button1_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button2_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button2_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button3_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button3_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button4_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button4_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button5_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button5_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button6_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button6_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button7_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button7_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button8_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button8_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button9_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button9_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.button0_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    target.button0_char.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterSize)
                    target.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * .7f)
                    target.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * .4f)
                    // button1_num.textSize now equals textSize in px, so 90 px digits give 30 px
                    // dots and 21 px spacing.
                    target.mIndicatorDots.setDiameter((target.button1_num.textSize / 3).toInt())
                    target.mIndicatorDots.setSpacing((target.button1_num.textSize / 3 * .7).toInt())
                    target.mIndicatorDots.setNumSize((textSize * 1.2f).toInt())
                    // Max dots is the frame width over twice the dot diameter, minus 3: a 600 px
                    // frame with 30 px dots gives 600 / 60 − 3 = 7.
                    target.mIndicatorDots.setMaxDots((target.mDotsFrame.width.toFloat() / ((target.button1_num.textSize / 3) * 1f * 2f)).toInt() - 3)
                    // Bottom margin shared by the delete and biometric images: 90 px digits give
                    // 43 px.
                    val dimension = (textSize * 1.2f * .4f).toInt()
                    val lp = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    val margin = 15
                    lp.setMargins(margin, margin, 0, dimension)
                    lp.gravity = Gravity.BOTTOM or Gravity.RIGHT
                    // The delete image gets a copy of lp, so the later changes to lp affect only
                    // the biometric image.
                    target.delButtonImage.layoutParams = FrameLayout.LayoutParams(lp)
                    val fl = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    // The OK image's margins are fractions of the button height: a 100 px button
                    // gives 35, 45, 35 and 25 px.
                    fl.setMargins((target.button1.height * .35).toInt(), (target.button1.height * .45).toInt(), (target.button1.height * .35).toInt(), (target.button1.height * .25).toInt())
                    fl.gravity = Gravity.CENTER
                    target.okButtonImage.layoutParams = fl
                    lp.setMargins(0, 10, 0, dimension)
                    lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    target.biometricButtonImage.layoutParams = lp
                    // Set last, so a pass that throws before this line is retried on the next
                    // layout.
                    target.launched = true
                }
            }
        }
    }
}
