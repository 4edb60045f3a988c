/*
 * Binds one row per sector check result. Each row shows the sector's description and name, which
 * operation and conversion controls to offer, a status message, and whether its details block is
 * shown. Each bind reads global feature flags and the hidden-sector set along with the
 * constructor's maps keyed by sector id. A row's look therefore depends on both the result and
 * app-wide settings. The optional views are hidden or set on every bind because holders are reused
 * across rows.
 */
package app.cardlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.ui.CardOptionsCallback
import app.widgets.ErrorLogger
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus
import ru.cyvezo.transport.R

/**
 * Each element is one sector's result; sectorOperationsInfo and sectorsSyncCache are looked up by
 * that sector's id, and viewMode 2 keeps hidden sectors' details visible.
 */
class CardCheckAdapter(
    val context: Context,
    val elements: ArrayList<CardCheckResult>,
    val sectorOperationsInfo: HashMap<Int?, SectorOperationInfo>,
    val expiredFlag: Boolean,
    val sectorsSyncCache: HashMap<Int?, Boolean>,
    val viewMode: Int,
    val virtualCardExpDateStatus: VirtualCardExpDateStatus,
    val virtualCardExpDate: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = elements.size

    var callback1: CardOptionsCallback? = null
    var callback2: CardOptionsCallback? = null

    /** The balance screen's handlers: a sector row's operations tap and its conversion tap. */
    var onOperationSelected: ((Int?) -> Unit)? = null
    var onOperationInfoRequested: ((Int?) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates CardViewHolder, so this cast matches its holders.
        val currentHolder = holder as CardViewHolder

        val element = elements[position]
        val sectorId: Int? = element.state.sector
        val sectorOperationInfo = sectorOperationsInfo[sectorId]
        val cardDescription = element.state.description

        currentHolder.descriptionView.setText(cardDescription)

        // The default name stays unless more than one configured sector exists and one matches
        // this sector; if several match, the last one wins.
        var sectorName = context.getString(R.string.card_check_sector_default)
        currentHolder.nameView.setText(sectorName)
        if (FeatureFlags.cardSector.size > 1) {
            for (cardSectorItem in FeatureFlags.cardSector) {
                if (cardSectorItem.sector == element.state.sector) {
                    sectorName = cardSectorItem.name
                    currentHolder.nameView.setText(sectorName)
                }
            }
        }

        // Both controls are hidden first because holders are reused; the loop below only turns
        // them on.
        currentHolder.convertView.visibility = View.GONE
        currentHolder.operationsView.visibility = View.GONE

        if (element.options?.availableOperations != null) {
            // Operations are offered only when some card purchase is allowed and either purchase
            // type 0 or 2 is on or the card is marked expired.
            if (FeatureFlags.hasAnyCardPurchase() &&
                (FeatureFlags.isCardPurchaseType0() || FeatureFlags.isCardPurchaseType2() || expiredFlag)
            ) {
                for (availableOperation in element.options!!.availableOperations) {
                    // Operation type 0 shows the operations control.
                    if (availableOperation.type == 0) {
                        currentHolder.operationsView.visibility = View.VISIBLE
                    }
                    if (availableOperation.type == 1) {
                        // Type 1 shows conversion only when features.cardConvert is exactly 1; a
                        // null value or a failed lookup skips it.
                        try {
                            val cardConvertType = FeatureFlags.features!!.cardConvert
                            if (cardConvertType == null) continue
                            if (cardConvertType != 1) continue
                        } catch (e: Exception) {
                            continue
                        }
                        currentHolder.convertView.visibility = View.VISIBLE
                    }
                }
            }
        }

        currentHolder.messageView.visibility = View.GONE

        // A status message is considered only when the result lists no operations, whether null or
        // empty.
        if (element.options?.availableOperations.isNullOrEmpty()) {
            val messageView = currentHolder.messageView
            val message: String?

            if (sectorOperationInfo == null) {
                // With no operation info for the sector, the purchase hint shows only if purchase
                // is allowed, the sector is not hidden and the virtual card is not expired; the
                // text is set even when the view then stays hidden.
                message = if (FeatureFlags.hasAnyCardPurchase() &&
                    !AppUtils.hiddenSectors.contains(sectorId)
                ) {
                    context.resources.getString(R.string.card_check_purchase_available)
                } else {
                    ""
                }

                messageView.text = message

                if (FeatureFlags.hasAnyCardPurchase() &&
                    virtualCardExpDateStatus != VirtualCardExpDateStatus.EXPIRED &&
                    !AppUtils.hiddenSectors.contains(element.state.sector)
                ) {
                    messageView.visibility = View.VISIBLE
                } else {
                    messageView.visibility = View.GONE
                }
            } else {
                if (AppUtils.isPromptEnabled()) {
                    val sector = element.state.sector
                    // Example: for sector 3 with sectorsSyncCache[3] true and operationId null or
                    // 0, the pending-sync text shows; operationId 5 hides it.
                    if (sectorsSyncCache[sector] == true &&
                        (sectorOperationInfo.operationId == null || sectorOperationInfo.operationId!! <= 0)
                    ) {
                        messageView.text = context.resources.getString(R.string.card_check_sync_pending)
                        messageView.visibility = View.VISIBLE
                    } else {
                        messageView.visibility = View.GONE
                    }
                } else {
                    messageView.visibility = View.GONE
                }
            }
        }

        // Hidden sectors lose their details block unless viewMode is 2.
        if (viewMode != 2 && AppUtils.hiddenSectors.contains(element.state.sector)) {
            currentHolder.detailsView.visibility = View.GONE
        } else {
            currentHolder.detailsView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = ErrorLogger.inflateView(parent, "parent", R.layout.item_card_check, parent, false)!!
        return CardViewHolder(this, layoutInflater)
    }
}
