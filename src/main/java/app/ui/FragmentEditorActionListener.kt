/*
 * Reacts to the keyboard's done action on several screens. The constructor's kind picks one
 * branch, which casts the held fragment to that screen's type and works directly on its views,
 * view models and flags. Each branch reads the edited text and normalizes it: amounts become
 * hundredths, whitespace is removed from card numbers, and surrogates and marks are dropped from
 * names and email. Where it asks, it then hides the soft keyboard and hands the result to a view
 * model, callback, presenter or card fetch. The amount and card-number branches set a flag on
 * their fragment so a repeated done does nothing while it is set, and the sign-up branch keeps its
 * LiveData observer in this listener between calls.
 */
package app.ui

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.main.CardOperationFragment
import java.util.Locale
import java.util.regex.Pattern
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.CardNumberFragmentViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

// Handles the "done" editor action; kind selects which fragment the listener belongs to.
class FragmentEditorActionListener(
    val fragment: Fragment,
    val kind: Int
) : TextView.OnEditorActionListener {
    /** The sign-up result observer of the last "done" (kind 5), removed before the next one. */
    private var signupResultObserver: FragmentCallbackWrapper? = null

    /**
     * Only the amount branch (kind 0) returns true. It does so when it takes a done action with
     * its flag clear, for accepted and rejected amounts alike. Every other path, including any
     * non-done action, ends with false, so the action is reported as not consumed.
     */
    override fun onEditorAction(
        textView: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        when (kind) {
            0 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val amountFrag = fragment as CardAmountFragment
                    // isCardLoaded stops a second done from being processed while this one is
                    // handled. It is cleared again only on rejected input below, so after an
                    // accepted amount further done actions fall through to the final return false.
                    if (!amountFrag.isCardLoaded) {
                        amountFrag.isCardLoaded = true
                        var amountStr = amountFrag.amountEditText.text.toString()
                        try {
                            // If no view has focus, currentFocus!! throws and the empty catch only
                            // skips hiding the keyboard; the amount is still processed.
                            val imm =
                                amountFrag.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(
                                amountFrag.requireActivity().currentFocus!!
                                    .windowToken,
                                0
                            )
                        } catch (e: Exception) {
                        }
                        var amount = 0
                        try {
                            // Converts the entered amount to hundredths, keeping at most two fraction digits
                            val cents = if (amountStr.contains(".")) {
                                // len2 keeps the two fraction digits. It stays "00" when the dot
                                // is the last character, so "12." becomes "1200".
                                var len2 = "00"
                                if (amountStr.indexOf(".") < amountStr.length - 1) {
                                    // Extra fraction digits are cut off, not rounded. In "12.345"
                                    // the dot is at 2, which is less than 6 - 3, so the text
                                    // becomes "12.34", len2 becomes "34" and the result is 1234.
                                    if (amountStr.indexOf(".") < amountStr.length - 3) {
                                        amountStr = amountStr.substring(0, amountStr.indexOf(".") + 3)
                                    }
                                    len2 = amountStr.substring(amountStr.indexOf(".") + 1)
                                    if (len2.length > 2) {
                                        len2 = len2.substring(0, 2)
                                    } else if (len2.length == 1) {
                                        // A single fraction digit is padded: "12.5" gives len2
                                        // "50" and a result of 1250.
                                        len2 += "0"
                                    }
                                }
                                // With a leading dot there is no whole part, so "0" is used: ".5"
                                // becomes "050", which parses to 50, and "." alone gives "000",
                                // which is 0.
                                amountStr = if (amountStr.indexOf(".") > 0) {
                                    amountStr.substring(0, amountStr.indexOf("."))
                                } else {
                                    "0"
                                }
                                (amountStr + len2).toInt()
                            } else {
                                (amountStr + "00").toInt()
                            }
                            // An amount below minAmount clears the flag and consumes the action,
                            // so the user can correct the entry and press done again. Text that
                            // toInt cannot parse takes the same route through the catch.
                            if (cents < amountFrag.minAmount) {
                                amountFrag.isCardLoaded = false
                                return true
                            }
                            amount = cents
                        } catch (e: Exception) {
                            amountFrag.isCardLoaded = false
                            return true
                        }
                        // The accepted amount is stored in the view model before either follow-up
                        // call.
                        amountFrag.viewModel.pendingAmount = amount
                        // App.appVisible decides the follow-up. When it is set, the hosting
                        // FastPayActivity gets handleBackWithAuth(false); otherwise the parent
                        // CardOperationFragment gets checkLimits(false). Each cast throws
                        // ClassCastException if the host is of another type.
                        if (App.appVisible) {
                            val parentActivity = amountFrag.activity as FastPayActivity
                            parentActivity.handleBackWithAuth(false)
                        } else {
                            (amountFrag.requireParentFragment() as CardOperationFragment).checkLimits(
                                false
                            )
                        }
                        return true
                    }
                } else {
                    return false
                }
            }
            1 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val cardFrag = fragment as CardNumberFragment
                    // pendingFlag blocks repeated submissions. Nothing in this listener clears it,
                    // so every path below leaves it set.
                    if (!cardFrag.pendingFlag) {
                        cardFrag.pendingFlag = true
                        val rawWithSpaces = cardFrag.cardNumberEditText.text.toString()
                        // All whitespace is removed before any check, so "1234 5678 9012 3456" is
                        // treated as 16 digits.
                        val digits = Pattern.compile("\\s+").matcher(rawWithSpaces).replaceAll("")

                        // An empty list of allowed lengths means every length passes the length
                        // checks below.
                        var allowedCardNumbers = FeatureFlags.getCardNumber()
                        var mode = 1

                        if (digits.length != 0) {
                            // A number whose length is not in the list is still let through if
                            // isCardNumberValid accepts it. Otherwise the card list is fetched
                            // with the computed mode and handling stops here.
                            if (!allowedCardNumbers.isEmpty() && !allowedCardNumbers.contains(
                                    digits.length
                                )
                            ) {
                                fragment.cardNumberModel
                                if (!CardNumberFragmentViewModel.isCardNumberValid(
                                        digits
                                    )
                                ) {
                                    if (FeatureFlags.isCardMode3Supported()) {
                                        val lenCheck = digits.length
                                        // Mode is 1 only for 16 to 19 digits, and only when mode 3
                                        // is supported. For example, 18 digits give 1, while 15 or
                                        // 20 digits give 0.
                                        mode = if (16 <= lenCheck && lenCheck < 20) 1 else 0
                                    } else {
                                        mode = 0
                                    }
                                    fragment.fetchCards(mode, true)
                                    return false
                                }
                            }
                            // From here on the number has passed the length gate. fetchCards(0,
                            // false) runs before the lookup. lastOrNull searches extraItems from
                            // the end, so the last entry with the same number wins.
                            fragment.fetchCards(0, false)
                            val existing = fragment.extraItems.lastOrNull { it.number == digits }
                            // The shared model is reset before any submit or activation below.
                            fragment.sharedModel.reset()
                            if (existing != null) {
                                // For a number already in extraItems, a card whose status is OK
                                // and whose vid is non-empty is activated. Otherwise the stored
                                // number is submitted with 0 and a null third argument.
                                if (fragment.virtualModel.isCardStatusOk(existing.number)) {
                                    val vid =
                                        fragment.virtualModel.findVidByNumber(existing.number)
                                    if (vid != null && vid.length != 0) {
                                        fragment.virtualModel.activateCard(
                                            fragment.requireActivity(), vid
                                        )
                                        return false
                                    } else {
                                        fragment.cardNumberModel.submitCard(
                                            0,
                                            existing.number,
                                            null
                                        )
                                        return false
                                    }
                                } else {
                                    fragment.cardNumberModel.submitCard(
                                        0,
                                        existing.number,
                                        null
                                    )
                                    return false
                                }
                            } else {
                                // For a new number, activation by vid is tried first. Without a
                                // usable vid, the validity check below picks the route.
                                if (fragment.virtualModel.isCardStatusOk(digits)) {
                                    val vid =
                                        fragment.virtualModel.findVidByNumber(digits)
                                    if (vid != null && vid.length != 0) {
                                        fragment.virtualModel.activateCard(
                                            fragment.requireActivity(), vid
                                        )
                                        return false
                                    } else {
                                        fragment.cardNumberModel
                                        if (CardNumberFragmentViewModel.isCardNumberValid(
                                                digits
                                            )
                                        ) {
                                            // A valid number is submitted with statusBlocked,
                                            // which is also copied into lastIndex, and with 3 as
                                            // the third argument.
                                            fragment.sharedModel.lastIndex =
                                                fragment.sharedModel.statusBlocked
                                            fragment.cardNumberModel.submitCard(
                                                fragment.sharedModel.statusBlocked,
                                                digits,
                                                3
                                            )
                                            return false
                                        } else if (!allowedCardNumbers.isEmpty() && !allowedCardNumbers.contains(
                                                digits.length
                                            )
                                        ) {
                                            if (FeatureFlags.isCardMode3Supported()) {
                                                val lenCheck = digits.length
                                                mode = if (16 <= lenCheck && lenCheck < 20) 1 else 0
                                            } else {
                                                mode = 0
                                            }
                                            fragment.fetchCards(mode, true)
                                            return false
                                        } else {
                                            // A number that is neither valid nor of a rejected
                                            // length is submitted with 0 and null, as for stored
                                            // cards.
                                            fragment.cardNumberModel.submitCard(
                                                0, digits, null
                                            )
                                            return false
                                        }
                                    }
                                } else {
                                    // When the status is not OK, the same three-way choice follows
                                    // without trying activation.
                                    fragment.cardNumberModel
                                    if (CardNumberFragmentViewModel.isCardNumberValid(
                                            digits
                                        )
                                    ) {
                                        fragment.sharedModel.lastIndex =
                                            fragment.sharedModel.statusBlocked
                                        fragment.cardNumberModel.submitCard(
                                            fragment.sharedModel.statusBlocked,
                                            digits,
                                            3
                                        )
                                        return false
                                    } else if (!allowedCardNumbers.isEmpty() && !allowedCardNumbers.contains(
                                            digits.length
                                        )
                                    ) {
                                        if (FeatureFlags.isCardMode3Supported()) {
                                            val lenCheck = digits.length
                                            mode = if (16 <= lenCheck && lenCheck < 20) 1 else 0
                                        } else {
                                            mode = 0
                                        }
                                        fragment.fetchCards(mode, true)
                                        return false
                                    } else {
                                        fragment.cardNumberModel.submitCard(
                                            0, digits, null
                                        )
                                        return false
                                    }
                                }
                            }
                        }
                        // Reached only for empty input. The digit count is then 0, so mode is 0 on
                        // both paths and fetchCards(0, true) runs.
                        if (FeatureFlags.isCardMode3Supported()) {
                            val lenCheck = digits.length
                            mode = if (16 <= lenCheck && lenCheck < 20) 1 else 0
                        } else {
                            mode = 0
                        }
                        fragment.fetchCards(mode, true)
                    }
                } else {
                    return false
                }
            }
            2 -> if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Lowercasing uses the device's default locale, so the result can differ between
                // locales.
                val emailFrag = fragment as EmailEditFragment
                var emailText =
                    emailFrag.editEmail.text.toString().lowercase(Locale.getDefault())
                // Trimming and filtering run only for non-empty text, but the field is rewritten
                // either way.
                if (emailText.isNotEmpty()) {
                    // Drops surrogates, combining marks and other symbols (e.g. emoji)
                    val sb = StringBuilder()
                    for (c in emailText.trim().toCharArray()) {
                        val b = Character.getType(c)
                        if (b != Character.SURROGATE.toInt() && b != Character.NON_SPACING_MARK.toInt() && b != Character.OTHER_SYMBOL.toInt()) {
                            sb.append(c)
                        }
                    }
                    emailText = sb.toString()
                }
                // Writing the cleaned text back lets the user see what will be saved.
                emailFrag.editEmail.setText(emailText)
                try {
                    val imm =
                        emailFrag.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        emailFrag.requireActivity().currentFocus!!.windowToken, 0
                    )
                } catch (e: Exception) {
                }
                // The saved value is read back from the field, so it matches the displayed text.
                emailFrag.viewModel.saveEmail(emailFrag.editEmail.text.toString())
            }
            3 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val cardSheet = fragment as FavoriteCardBottomSheet
                    // The name is trimmed and written back before filtering, so the emptiness
                    // check sees the trimmed text.
                    cardSheet.cardNameEditText.setText(
                        cardSheet.cardNameEditText.text.toString().trim())
                    if (cardSheet.cardNameEditText.text.toString().length != 0) {
                        // Drops surrogates, combining marks and other symbols (e.g. emoji)
                        val sb = StringBuilder()
                        for (c in cardSheet.cardNameEditText.text.toString()
                            .toCharArray()) {
                            val b = Character.getType(c)
                            if (b != Character.SURROGATE.toInt() && b != Character.NON_SPACING_MARK.toInt() && b != Character.OTHER_SYMBOL.toInt()) {
                                sb.append(c)
                            }
                        }
                        cardSheet.cardNameEditText.setText(sb.toString())
                    }
                    // Because && binds before ||, the number is rejected when any of three things
                    // holds. First, a length list exists and the non-empty number's digit count is
                    // not in it. Second, the field is empty. Third, the sheet is not new and
                    // hasCardNumber matches the digits. For example, with maxLengths [16, 19] the
                    // entry "1234 5678" has 8 digits and is rejected.
                    if (!cardSheet.maxLengths.isNullOrEmpty() && cardSheet.cardNumberEditText.text.toString().length != 0 && !cardSheet.maxLengths!!.contains(
                            Pattern.compile("\\s+").matcher(
                                cardSheet.cardNumberEditText.text.toString()
                            ).replaceAll("").length
                        ) || cardSheet.cardNumberEditText.text.toString().length == 0 || !cardSheet.isNew && cardSheet.hasCardNumber(
                            Pattern.compile("\\s+").matcher(
                                cardSheet.cardNumberEditText.text.toString()
                            ).replaceAll("")
                        )
                    ) {
                        // On rejection only invalidNumber is posted to the UI thread; the sheet
                        // stays open and no callback runs.
                        cardSheet.requireActivity()
                            .runOnUiThread(object : Runnable {
                                override fun run() {
                                    cardSheet.invalidNumber()
                                }
                            })
                    } else {
                        cardSheet.requireActivity()
                            .runOnUiThread(object : Runnable {
                                override fun run() {
                                    cardSheet.validNumber()
                                }
                            })
                        // The item's name is null only when both the edited name and cardName are
                        // empty. Otherwise the edited text is passed, even when it is empty.
                        if (cardSheet.cardAddCallback != null) {
                            cardSheet.cardAddCallback!!.invoke(
                                FavoriteCardItem(
                                    Pattern.compile("\\s+").matcher(
                                        cardSheet.cardNumberEditText.text.toString()
                                    ).replaceAll(""),
                                    if (cardSheet.cardNameEditText.text.toString()
                                            .isEmpty() && TextUtils.isEmpty(cardSheet.cardName)
                                    ) null else cardSheet.cardNameEditText.text.toString(),
                                    cardSheet.selectedColor
                                )
                            )
                        }
                        // The sheet is dismissed after the callback, whether or not a callback is
                        // set.
                        cardSheet.dismiss()
                    }
                }
            }
            4 -> if (actionId == EditorInfo.IME_ACTION_DONE) {
                val pedit = fragment as PersonalEditFragment
                // Both names go through stripInvalidChars and are written back, so save receives
                // exactly the displayed text.
                pedit.editFirstName.setText(pedit.viewModel.stripInvalidChars(pedit.editFirstName.text.toString()))
                pedit.editLastName.setText(pedit.viewModel.stripInvalidChars(pedit.editLastName.text.toString()))
                // Keyboard hiding works as in the other branches: a missing focus only skips it.
                try {
                    val imm =
                        pedit.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        pedit.requireActivity().currentFocus!!.windowToken, 0
                    )
                } catch (e: Exception) {
                }
                pedit.viewModel.save(
                    pedit.editFirstName.text.toString(),
                    pedit.editLastName.text.toString()
                )
            }
            5 -> {
                // This cast runs for every action, before the done check.
                val emailFrag = fragment as SignupEmailFragment
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val logger = AppUtils.logger
                    logger.log("SignupEmail", "action done")
                    try {
                        val imm =
                            emailFrag.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            emailFrag.requireActivity().currentFocus!!.windowToken, 0
                        )
                    } catch (e: Exception) {
                    }
                    val checkedLive = emailFrag.signupViewModel.isChecked
                    // The observer is attached before signup starts so it is in place for the
                    // result. The observer of an earlier "done" is removed first.
                    signupResultObserver?.let { checkedLive.removeObserver(it) }
                    // The wrapper is built with kind 6 and kept in the field, so the next done can
                    // detach it.
                    val resultObserver = FragmentCallbackWrapper(emailFrag, 6)
                    signupResultObserver = resultObserver
                    // Observing with viewLifecycleOwner lets LiveData drop the observer when the
                    // fragment's view is destroyed.
                    checkedLive.observe(emailFrag.viewLifecycleOwner, resultObserver)
                    logger.log("SignupEmail", "to signup")
                    // The address comes from the TextView that raised the action, not from a
                    // fragment field, and textView!! throws if it is null.
                    emailFrag.signupViewModel.startEmailSignup(textView!!.text.toString())
                }
            }
            6 -> if (actionId == EditorInfo.IME_ACTION_DONE) {
                val profFrag = fragment as SignupProfileFragment
                // Saving is left entirely to the fragment; no text is read or cleaned here.
                profFrag.saveProfile()
            }
            else -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Default branch for any kind other than 0 to 6.
                    val cardSheet = fragment as VirtualCardBottomSheetFragment
                    cardSheet.cardNameEditText.setText(
                        cardSheet.cardNameEditText.text.toString().trim())
                    if (cardSheet.cardNameEditText.text.toString().length != 0) {
                        // Drops surrogates, combining marks and other symbols (e.g. emoji)
                        val sb = StringBuilder()
                        for (c in cardSheet.cardNameEditText.text.toString()
                            .toCharArray()) {
                            val b = Character.getType(c)
                            if (b != Character.SURROGATE.toInt() && b != Character.NON_SPACING_MARK.toInt() && b != Character.OTHER_SYMBOL.toInt()) {
                                sb.append(c)
                            }
                        }
                        cardSheet.cardNameEditText.setText(sb.toString())
                    }
                    // The name becomes "" only when both the edited text and visualInfo.name are
                    // empty. Otherwise the edited text is sent, paired with cardId and
                    // selectedColor.
                    if (cardSheet.presenter != null) {
                        cardSheet.presenter!!.invoke(
                            Pair(
                                cardSheet.cardId,
                                VirtualCardVisualInfo(
                                    if (cardSheet.cardNameEditText.text.toString()
                                            .isEmpty() && TextUtils.isEmpty(cardSheet.visualInfo.name)
                                    ) "" else cardSheet.cardNameEditText.text.toString(),
                                    cardSheet.selectedColor
                                )
                            )
                        )
                    }
                    // The sheet is dismissed even when no presenter is set.
                    cardSheet.dismiss()
                }
            }
        }
        // Every branch that does not return earlier reaches this line, including a done action
        // ignored because a guard flag was already set.
        return false
    }
}
