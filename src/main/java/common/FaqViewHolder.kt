package common

/** Same helper as tools.FaqViewHolder. */
typealias FaqViewHolder = tools.FaqViewHolder
