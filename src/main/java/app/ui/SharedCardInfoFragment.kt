/*
 * Builds the view showing a shared card's name, formatted number, operation number and status
 * message, reading all of them from a SharedCardInfoViewModel shared with the activity. The
 * message depends on the card sync feature flag, on whether the last index equals the blocked
 * status, on the saved state code and on the card in cardLiveData. After building the view, it
 * tells the parent TransportCardFragment to hide its loader and advances that fragment's step
 * count. The fragment must therefore be hosted inside a TransportCardFragment.
 */
package app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.operation.OperationItem

/**
 * Фрагмент информации и статуса общей карты
 */

@AndroidEntryPoint
class SharedCardInfoFragment : Fragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity get this same instance.
     */
    private val viewModel: SharedCardInfoViewModel by activityViewModels()

    private lateinit var message: TextView
    private lateinit var cardName: TextView

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_shared_card_info, container, false)
        cardName = view.findViewById(R.id.top_up_now_title)
        // An empty display name hides the title rather than showing an empty line.
        if (viewModel.displayName.isNotEmpty()) {
            cardName.text = viewModel.displayName
        } else {
            cardName.visibility = View.GONE
        }

        view.findViewById<View>(R.id.operation_icon)

        val cardNumber = view.findViewById<TextView>(R.id.top_up_now_message)

        val last = viewModel.lastIndex
        cardNumber.text = SecureSettings.formatCardNumber(viewModel.stateNumber, last, false)

        val operationNumber = view.findViewById<TextView>(R.id.operation_bottom_holder_number)
        var operationNumberString = ""
        // If no operation has been created, the null assertion throws and is caught, so the number
        // text is left empty.
        try {
            operationNumberString = getString(R.string.operation_sheet_number).format(viewModel.createdOperation!!.id.toString())
        } catch (ignored: java.lang.Exception) {
        }
        operationNumber.text = operationNumberString

        message = view.findViewById(R.id.top_up_now_create_message)
        val card: OperationItem? = viewModel.cardLiveData.value

        var textID: String?
        if (FeatureFlags.isCardSyncEnabled()) {
            textID =
                if (viewModel.lastIndex == viewModel.statusBlocked) {
                    when (SecureSettings.stateCode) {
                        // State codes 52 and 99 get the driver text, and every other code gets the
                        // blocked-issue text.
                        52, 99 -> getString(R.string.SecCard_From_Driver)
                        else -> getString(R.string.SecCard_Blocked_Issue)
                    }
                } else {
                    getString(R.string.create_disabled_payment)
                }
        } else {
            if (viewModel.lastIndex == viewModel.statusBlocked) {
                textID =
                    when (SecureSettings.stateCode) {
                        52, 99 -> getString(R.string.SecCard_From_Driver)
                        else -> getString(R.string.SecCard_Blocked_Issue)
                    }
            } else {
                textID =
                    if (card != null && card.status == 1 && (card.type == 1 || card.format == 0 && card.mode == 1)) {
                        getString(R.string.create_blocked_payment)
                    } else {
                        when (SecureSettings.stateCode) {
                            52, 99 -> getString(R.string.SecCard_From_Driver_create_blocked)
                            else -> getString(R.string.create_disabled_payment)
                        }
                    }
            }
        }
        message.text = textID

        view.findViewById<TextView>(R.id.top_up_now_button).setOnClickListener(ClickDispatcher2(this, 20))
        (requireParentFragment() as TransportCardFragment).hideLoader()
        // Each terminal-write screen shown is one write step of the operation.
        (requireParentFragment() as TransportCardFragment).viewModel.currentStep++

        return view
    }

}
