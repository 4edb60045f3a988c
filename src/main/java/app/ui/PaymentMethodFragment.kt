package app.ui

/** The purchase screen (pay method, sum, remember-card), named so by the card flows that open it. */
typealias PaymentMethodFragment = PurchaseFragment
