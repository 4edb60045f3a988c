package app.card.sync

/** The feedback helper under the name the send job casts to. */
typealias FeedbackSender = app.account.flow.FeedbackRepository
