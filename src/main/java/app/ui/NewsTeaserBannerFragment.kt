/*
 * Shows a news teaser in a bottom sheet: the given title, the teaser's description, an optional
 * picture and a "want more" button. The picture arrives as a Base64 string in the teaser and is
 * decoded into a bitmap. When the string is missing, fails to decode or yields no bitmap, the
 * picture frame is removed and the text block gets top padding instead. Both the action button and
 * the close button pass their clicks to DismissDialogClickListener, along with this fragment and a
 * type. root and closeButton are assigned here but are not declared in this class; the base class
 * receives n and true.
 */
package app.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.analytics2.AppUtils
import app.util.Base64Utils
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.news.NewsTeaser

@AndroidEntryPoint
class NewsTeaserBannerFragment(private val teaser: NewsTeaser, private val title: String, n: Int) : BottomSheetBaseDialogFragment(n, true) {
    private lateinit var imageView: ImageView
    private lateinit var imageFrame: View
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var buttonView: Button
    private lateinit var bodyView: View
    /** Run by the "want more" button before the banner closes. */
    var confirmCallback: (() -> Unit)? = null

    /** Called by the "want more" button, before the sheet closes. */
    var componentManager7: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        // The return value of the base call is not used; this method returns its own inflated
        // layout.
        super.onCreateView(inflater, viewGroup, bundle)
        val rootView = inflater.inflate(R.layout.news_teaser_banner, viewGroup, false).apply {
            // Inside apply, findViewById runs on the inflated view rather than on the fragment,
            // while root still refers to the fragment's member.
            root = findViewById(R.id.root)
            bodyView = findViewById(R.id.body_view)
            imageView = findViewById(R.id.image_view)
            imageFrame = findViewById(R.id.image_frame)
            titleView = findViewById(R.id.title_view)
            descriptionView = findViewById(R.id.description_view)
            buttonView = findViewById(R.id.button_view)
        }

        titleView.text = title
        descriptionView.text = teaser.description

        // Without a usable picture the image frame is hidden and the body gets a top padding instead
        val imageBase64 = teaser.picture
        // isNullOrEmpty treats an absent picture and an empty string the same way.
        if (!imageBase64.isNullOrEmpty()) {
            try {
                val bytes = Base64Utils.decode(imageBase64)
                // decodeByteArray returns null instead of throwing when the bytes are not an
                // image, so that case needs its own branch; the catch covers exceptions from the
                // Base64 step or the decode.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                } else {
                    imageFrame.visibility = View.GONE
                    // Each of the three fallback branches sets the same top padding of dpToPx(15)
                    // and hides the frame.
                    bodyView.setPadding(0, AppUtils.dpToPx(15), 0, 0)
                }
            } catch (e: Exception) {
                imageFrame.visibility = View.GONE
                bodyView.setPadding(0, AppUtils.dpToPx(15), 0, 0)
            }
        } else {
            imageFrame.visibility = View.GONE
            bodyView.setPadding(0, AppUtils.dpToPx(15), 0, 0)
        }

        buttonView.text = requireActivity().getString(R.string.lp_want_more)
        // The button and the close button share DismissDialogClickListener, told apart by type 0 and 1.
        buttonView.setOnClickListener(DismissDialogClickListener(this, 0))
        // The close button is found on the inflated view after the other views are wired, and it
        // shares the dismiss listener under type 1.
        closeButton = rootView.findViewById(R.id.close_button)
        closeButton.setOnClickListener(DismissDialogClickListener(this,1))
        return rootView
    }

    companion object {
        const val TAG = "HomeNewsTeaserBanner"
    }
}
