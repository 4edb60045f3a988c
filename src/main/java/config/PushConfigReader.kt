package config

/** The context-holding store whose lazy secondary value is the push notification defaults. */
typealias PushConfigReader = bravifen.PreferenceStore
