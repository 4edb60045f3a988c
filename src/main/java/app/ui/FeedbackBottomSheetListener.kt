package app.ui

/** Handles a pick from the feedback form's bottom sheets (mode 0: subject, other: card number). */
typealias FeedbackBottomSheetListener = SelectionCallback
