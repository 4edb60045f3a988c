/*
 * Builds the card info screen from the activity-scoped SharedCardInfoViewModel. The display name
 * and the formatted card number fill the header. The bank-card and SBP rows get
 * PaymentModeClickListener with kinds 1 and 0. When the number cannot be formatted, the shared
 * selections are cleared and the activity returns to card selection, or to the splash screen if
 * that also throws.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.analytics2.SecureSettings
import app.main.TransportCardFragment
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel

@AndroidEntryPoint
class CardInfoFragment : Fragment() {

    /**
     * The view model is scoped to the activity, so values that other screens of the same activity
     * set on it are read here.
     */
    val viewModel2: SharedCardInfoViewModel by activityViewModels<SharedCardInfoViewModel>()
    private lateinit var cardName: TextView

    private lateinit var bankCardItem: View

    private lateinit var sbpItem: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View = inflater.inflate(R.layout.card_card_info, container, false)

        cardName = rootView.findViewById(R.id.cardName)

        // An empty display name hides the name label instead of leaving a blank line.
        if (viewModel2.displayName.isNotEmpty()) {
            cardName.text = viewModel2.displayName
        } else {
            cardName.visibility = View.GONE
        }

        val cardNumber = rootView.findViewById<TextView?>(R.id.card_number)
        try {
            cardNumber!!.text = SecureSettings.formatCardNumber(viewModel2.stateNumber, viewModel2.lastIndex, false)
        } catch (e: Exception) {
            try {
                viewModel2.colorOverride = null
                viewModel2.selectedOperation = null
                viewModel2.pendingColor = null

                (requireActivity() as? NewMainActivity)?.selectTransportCard()
            } catch (e: Exception) {
                (requireActivity() as? NewMainActivity)?.showSplash()
            }
        }

        bankCardItem = rootView.findViewById(R.id.group_visible_bank_card)

        sbpItem = rootView.findViewById(R.id.group_visible_sbp)

        bankCardItem.setOnClickListener(PaymentModeClickListener(this, 1))
        sbpItem.setOnClickListener(PaymentModeClickListener(this, 0))

        // App.appVisible decides which host is used. Either the activity must be a FastPayActivity
        // or the parent fragment must be a TransportCardFragment; a host of another type makes the
        // cast throw.
        if (App.appVisible) {
            (activity as FastPayActivity).resetVirtualCard()
        } else {
            (requireParentFragment() as TransportCardFragment).hideLoader()
        }
        setHasOptionsMenu(true)
        return rootView
    }
}
