package app.auth

/** The region switch subscribes the new topic once the old one is dropped. */
internal typealias TopicSwitchListener = ResultCallback
