// Stand-in for the RuStore review SDK (ru.rustore.sdk:review), which no registry serves: the
// token of a review flow that may be launched.
package ru.rustore.sdk.review.model

class ReviewInfo
