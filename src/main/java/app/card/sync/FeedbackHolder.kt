/*
 * Holds one FeedbackHelper as a read-only property.
 */
package app.card.sync

import app.account.flow.FeedbackHelper

class FeedbackHolder(val feedbackHelper: FeedbackHelper)
