/*
 * Drives the payment flow of the card-issue sheet, with action choosing the behaviour. The start
 * button looks up the selected profile's issue price. If the price is positive, it narrows the
 * list to that profile, swaps the title and tabs for the payment-method panel and offers or
 * preselects SBP and bank card according to two feature flags. It also puts the price on the
 * button and rebinds the button to AFTER_SELECT_OPTION. A price of zero or less skips the choice
 * and issues the card at once. The SBP and bank-transfer options set the shared colour type and
 * swap the highlight drawables, and every other code calls issueSelectedCard.
 */
package app.ui

import android.view.View
import app.analytics2.FeatureFlags
import app.compat.ActivityLauncher
import a.CoroutineLauncher
import ru.cyvezo.transport.R

/**
 * Анонимный класс слушателя кликов для переключения способов оплаты выпуска карты.
 */
class VirtualCardClickListener(
    private val fragment: VirtualCardFirstBannerSheet,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            START_ISSUE_BUTTON -> {
                fragment.sharedViewModel.selectedProfileId =
                    fragment.virtualCardViewModel.getProfileIssuePrice(
                        fragment.selectProfile.id
                    )
                if (fragment.virtualCardViewModel.getProfileIssuePrice(
                        fragment.selectProfile.id
                    ) > 0
                ) {
                    // Only the chosen profile stays visible, and changeListener, if set, is told
                    // that the list changed.
                    fragment.virtualCardAdapter.visibleItems =
                        CoroutineLauncher.listOf(fragment.selectProfile)
                    fragment.virtualCardAdapter.notifyDataSetChanged()
                    fragment.virtualCardAdapter.changeListener?.invoke(Unit)
                    fragment.tabLayout.setVisibility(View.GONE)
                    fragment.cardSelectTitle.setVisibility(View.GONE)
                    fragment.paymethodDescriptionContainer.setVisibility(View.VISIBLE)
                    fragment.firstIssueDescriptionContainer.setVisibility(View.INVISIBLE)
                    // With both flags on, the user must pick a method. The button stays hidden
                    // until a click on SBP or bank card (codes 1 and 2) shows it again.
                    if (FeatureFlags.isCardIssuePurchaseZero() && FeatureFlags.isCardIssuePurchaseOne()) {
                        fragment.button.setVisibility(View.INVISIBLE)
                        fragment.sbpPaymethod.setOnClickListener(
                            VirtualCardClickListener(
                                fragment, SBP_OPTION
                            )
                        )
                        fragment.bankCardPaymethod.setOnClickListener(
                            VirtualCardClickListener(
                                fragment, BANK_TRANSFER_OPTION
                            )
                        )
                    } else {
                        // With one flag on, that method is preselected: flag One picks colour type
                        // 1 and highlights SBP, while flag Zero picks type 0 and highlights bank
                        // card. With neither flag on, nothing is highlighted, but the button is
                        // still shown.
                        if (FeatureFlags.isCardIssuePurchaseOne()) {
                            fragment.sharedViewModel.setColorType(1)
                            fragment.sbpPaymethod.setCardBackgroundColor(
                                ActivityLauncher.getColor(
                                    fragment.requireActivity(), R.color.colorPrimaryDark
                                )
                            )
                            fragment.sbpPaymethod.setForeground(
                                ActivityLauncher.getDrawable(
                                    fragment.requireActivity(), R.drawable.ic_p2pmeworks
                                )
                            )
                        } else if (FeatureFlags.isCardIssuePurchaseZero()) {
                            fragment.sharedViewModel.setColorType(0)
                            fragment.bankCardPaymethod.setCardBackgroundColor(
                                ActivityLauncher.getColor(
                                    fragment.requireActivity(), R.color.colorPrimaryDark
                                )
                            )
                            fragment.bankCardPaymethod.setForeground(
                                ActivityLauncher.getDrawable(
                                    fragment.requireActivity(), R.drawable.ic_p2pmeworks
                                )
                            )
                        }
                        fragment.button.setVisibility(View.VISIBLE)
                    }
                    val button = fragment.button
                    val sb = StringBuilder().append(
                        fragment.getString(R.string.first_issue_description_1)
                    ).append(' ')
                    val format = fragment.priceFormat
                    val virtualCardViewModel = fragment.virtualCardViewModel
                    // The price is held in hundredths and divided by 100 before formatting. For
                    // example, 15000 is passed to priceFormat as 150.0, and the label becomes the
                    // description text, a space, the formatted price and " ₽".
                    button.setText(
                        sb.append(
                            format.format(
                                virtualCardViewModel.getProfileIssuePrice(
                                    fragment.selectProfile.id
                                ) / 100.0f
                            )
                        ).append(
                            " ₽"
                        ).toString()
                    )
                    // After this rebinding, the next press carries code 3, falls to the else
                    // branch and issues the card.
                    fragment.button.setOnClickListener(
                        VirtualCardClickListener(
                            fragment, AFTER_SELECT_OPTION
                        )
                    )
                } else {
                    // Банковская карта, если оплата ею доступна, иначе СБП
                    fragment.sharedViewModel.setColorType(
                        (if (FeatureFlags.isCardIssuePurchaseZero()) 1 else 0) xor 1
                    )
                    // With flag Zero on, the colour type is 1 xor 1 = 0; with it off, it is 0 xor
                    // 1 = 1. The card is then issued at once, and the payment panel is never
                    // shown.
                    fragment.issueSelectedCard()
                }
            }

            // Choosing SBP sets colour type 1 and gives SBP the ic_p2pmeworks drawable, while bank
            // card gets the green one. The bank-transfer branch below mirrors this with type 0.
            SBP_OPTION -> {
                fragment.sharedViewModel.setColorType(1)
                fragment.bankCardPaymethod.setForeground(
                    ActivityLauncher.getDrawable(
                        fragment.requireActivity(), R.drawable.ic_p2pmeworksgreen
                    )
                )
                fragment.sbpPaymethod.setForeground(
                    ActivityLauncher.getDrawable(
                        fragment.requireActivity(), R.drawable.ic_p2pmeworks
                    )
                )
                // This shows the button that was hidden when both flags were on.
                fragment.button.setVisibility(View.VISIBLE)
            }

            BANK_TRANSFER_OPTION -> {
                fragment.sharedViewModel.setColorType(0)
                fragment.sbpPaymethod.setForeground(
                    ActivityLauncher.getDrawable(
                        fragment.requireActivity(), R.drawable.ic_p2pmeworksgreen
                    )
                )
                fragment.bankCardPaymethod.setForeground(
                    ActivityLauncher.getDrawable(
                        fragment.requireActivity(), R.drawable.ic_p2pmeworks
                    )
                )
                fragment.button.setVisibility(View.VISIBLE)
            }

            else -> fragment.issueSelectedCard()
        }
    }

    /**
     * Only codes 0 to 2 have their own branches. AFTER_SELECT_OPTION and any other value reach the
     * else branch and issue the card.
     */
    companion object {
        const val START_ISSUE_BUTTON: Int = 0
        const val SBP_OPTION: Int = 1
        const val BANK_TRANSFER_OPTION: Int = 2
        const val AFTER_SELECT_OPTION: Int = 3
    }
}
