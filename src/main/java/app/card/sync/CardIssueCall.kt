package app.card.sync

import app.account.flow.CardHelper
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardIssueResponseData

/**
 * The card issue call with only the arguments a step has: a card number (OTP) to restore, the
 * card's fingerprint (appended to the issue key), the payment type and amount, and the profile
 * group of a new card.
 */
internal suspend fun CardHelper.invokeWithOptionalArgs(
    otp: String? = null,
    fingerprint: String? = null,
    type: Int? = null,
    amount: Int? = null,
    groupId: Int? = null,
): ApiResponse<CardIssueResponseData?> =
    issueCard(cardName = otp, paymentAmount = amount, paymentType = type, keySuffix = fingerprint, cardType = groupId)
