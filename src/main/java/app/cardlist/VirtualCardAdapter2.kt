/*
 * Binds CardProfile rows into payment_item2 cards styled as virtual cards. Each bind first resets
 * the views to banner defaults and applies layout biases read from SecureSettings. It sets the
 * title from the profile name or a fallback string, then looks up the profile's CardColor in
 * colorsById. The background comes from the default hex colour, a hex artwork value, or a Base64
 * image in artwork, and any failure along that path falls back to the banner look. Counting,
 * binding and clicks all go through visibleItems, which starts as items.
 */
package app.cardlist

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.ui.MultiActionCallback
import java.util.regex.Pattern
import ru.cyvezo.transport.R
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile

class VirtualCardAdapter2(
    val context: Context,
    val items: List<CardProfile>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by CardColor id, nullable; a profile with no colour, or whose id is not a key here,
     * binds with the banner look.
     */
    var colorsById: HashMap<Int?, CardColor> = HashMap()
    /**
     * Starts as the very list passed in; reassigning it calls no notify method here, so the caller
     * must refresh the adapter.
     */
    var visibleItems: List<CardProfile> = items
    /** Told with the tapped profile. */
    var onItemClick: ((CardProfile) -> Unit)? = null
    /** Colour per profile id as last delivered; observers compare it before redrawing. */
    var colors: HashMap<Int, String> = HashMap()
    /** Told after [colors] changed and the list was redrawn. */
    var changeListener: ((Unit) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as SimpleItemHolder) {
            // The position is read at tap time rather than bind time, and getOrNull drops taps
            // that arrive while the holder has NO_POSITION (-1) or an index past the list.
            itemView.setOnClickListener { visibleItems.getOrNull(bindingAdapterPosition)?.let { onItemClick?.invoke(it) } }

            // Banner defaults are applied first so a recycled holder never keeps a previous card's
            // logo, text colour or icon.
            logoView.setImageResource(
                SecureSettings.getDrawableId("img_adv_card")
            );
            titleView.setTextColor(
                context.resources.getColor(
                    SecureSettings.getVirtualCardBannerColor(), null
                )
            );
            iconView.setImageResource(
                SecureSettings.getDrawableId("logo_virtcard_banner")
            );
            // Reset because the bitmap branch below hides the icon, and a recycled holder would
            // otherwise keep it hidden; the colour branches set the card's background likewise.
            iconView.visibility = View.VISIBLE;
            cardView.setCardBackgroundColor(context.resources.getColor(androidx.cardview.R.color.cardview_light_background, null))

            // Bias and width values come from named dimensions and are applied through the
            // ConstraintLayout params; requestLayout makes them take effect on a reused view.
            val textLayoutParams =
                (titleView.layoutParams as ConstraintLayout.LayoutParams);
            textLayoutParams.verticalBias =
                (SecureSettings.getDimensionFloat("virtualCardTextBottomDialogVerticalBias"))
            titleView.requestLayout()
            // Icon
            val imageLayoutParams =
                (iconView.layoutParams as ConstraintLayout.LayoutParams);
            imageLayoutParams.matchConstraintPercentWidth =
                (SecureSettings.getDimensionFloat("virtualCardLogoBottomDialogWidthPercent"));
            imageLayoutParams.verticalBias =
                (SecureSettings.getDimensionFloat("virtualCardLogoBottomDialogVerticalBias"));
            imageLayoutParams.horizontalBias =
                (SecureSettings.getDimensionFloat("virtualCardLogoBottomDialogHorizontalBias"));
            iconView.requestLayout();

            val item = visibleItems[position];
            // A null or empty name falls back to the big virtual-card string; a name of only
            // spaces is kept as is.
            val str = item.name ?: context.getString(R.string.card_type_virtual_big)
            val name = if (str.isEmpty()) context.getString(R.string.card_type_virtual_big) else str
            titleView.text = name;

            try {
                val profile = visibleItems[position];
                // A profile whose color is null looks up the null key, which normally finds
                // nothing and leads to the banner branch.
                val color = colorsById[profile.color?.id];
                Logger2.log(AppUtils, "ISSUE_COLOR", "position " + position + " | color " + color)
                // This branch repeats the banner defaults already set above.
                if (color == null) {
                    logoView.setImageResource(
                        SecureSettings.getDrawableId("img_adv_card")
                    );
                    titleView.setTextColor(
                        context.resources.getColor(
                            SecureSettings.getVirtualCardBannerColor(), null
                        )
                    );
                    iconView.setImageResource(
                        SecureSettings.getDrawableId("logo_virtcard_banner")
                    );
                } else {
                    // Any found colour switches to gray title text and the plain virtual-card logo
                    // before the background is chosen.
                    titleView.setTextColor(
                        context.resources.getColor(
                            R.color.color_gray, null
                        )
                    );
                    iconView.setImageResource(
                        SecureSettings.getDrawableId("logo_virtcard")
                    );

                    // The artwork is either a hex colour or a Base64-encoded image
                    val artwork = color.artwork
                    // Null or empty artwork uses the default hex; if parseColor rejects it, the
                    // outer catch restores banner logo, text colour and icon while the background
                    // keeps the light reset colour.
                    if (artwork == null || artwork?.isEmpty() == true) {
                        cardView.setCardBackgroundColor(
                            android.graphics.Color.parseColor(
                                "#" + color.`default`
                            )
                        )
                        logoView.setImageResource(
                            SecureSettings.getDrawableId("img_card_ornament")
                        );
                    } else {
                        // Only 3 or 6 hex digits match, e.g. "F0A" or "FF00AA"; an 8-digit value
                        // or one with a leading '#' goes to the Base64 branch instead.
                        val isColor =
                            Pattern.compile("^(?:[0-9a-fA-F]{3}){1,2}\$").matcher(artwork)
                                .matches()
                        if (isColor) try {
                            cardView.setCardBackgroundColor(
                                android.graphics.Color.parseColor(
                                    "#" + color.artwork
                                )
                            )
                            logoView.setImageResource(
                                SecureSettings.getDrawableId("img_card_ornament")
                            );
                        } catch (e: Exception) {
                            cardView.setCardBackgroundColor(
                                android.graphics.Color.parseColor(
                                    "#" + color.`default`
                                )
                            )
                            logoView.setImageResource(
                                SecureSettings.getDrawableId("img_card_ornament")
                            );
                        } else {
                            // An empty decode result sets only the default background, leaving the
                            // banner logo from the reset in place.
                            val data: ByteArray = Base64Util.decode(artwork)
                            if (data.size == 0) cardView.setCardBackgroundColor(
                                android.graphics.Color.parseColor(
                                    "#" + color.`default`
                                )
                            )
                            else {
                                try {
                                    // decodeByteArray returns null for undecodable bytes, so the
                                    // !! throws and the catch uses the default background instead.
                                    var bitmap =
                                        BitmapFactory.decodeByteArray(data, 0, data.size)
                                    bitmap = AppUtils.transformBitmap(
                                        bitmap!!,
                                        AppUtils.dpToPx(0)
                                    )
                                    logoView.setImageDrawable(
                                        BitmapDrawable(context.resources, bitmap)
                                    )
                                    // The bitmap replaces the logo and the icon is hidden; the
                                    // reset at the top of the next bind makes it visible again.
                                    iconView.visibility = View.INVISIBLE;
                                } catch (e: Exception) {
                                    cardView.setCardBackgroundColor(
                                        android.graphics.Color.parseColor(
                                            "#" + color.`default`
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            catch (e: Exception) {
                // Any failure in the colour lookup or background choice ends here and restores the
                // banner logo, text colour and icon.
                logoView.setImageResource(
                    SecureSettings.getDrawableId("img_adv_card")
                );
                titleView.setTextColor(
                    context.resources.getColor(
                        SecureSettings.getVirtualCardBannerColor(), null
                    )
                );
                iconView.setImageResource(
                    SecureSettings.getDrawableId("logo_virtcard_banner")
                );
            }
        }
    }

    /**
     * Counts visibleItems, not items, so positions always match the list that binds and clicks
     * read.
     */
    override fun getItemCount(): Int = visibleItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.payment_item2, parent, false);
        return SimpleItemHolder(view);
    }
}
