package app.ui

import android.view.View

/** Buttons of the news teaser sheet: kind 0 opens the news (the sheet's callback), any other kind just closes. */
class NewsTeaserBannerClick(private val sheet: NewsTeaserBannerFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            sheet.componentManager7?.invoke()
        }
        sheet.dismiss()
    }
}
