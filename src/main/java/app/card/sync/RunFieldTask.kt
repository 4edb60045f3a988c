package app.card.sync

// Function: runFieldTask
// Summary: Thin wrapper that asks the field source for one card profile entry and returns the fetched data.

suspend fun runFieldTask(fieldSource: CardFieldSource, fieldId: Int): Any? {
    // Returns fetchCardProfile's result unchanged, possibly null.
    return fieldSource.fetchCardProfile(fieldId)
}
