package bravifen

/**
 * What the NFC wait loop acts on once NFC is on: [owner] is flagged for a new NFC check and
 * [activity] gets NFC foreground dispatch.
 */
class LoggerScope(val owner: Any?, val activity: Any?)
