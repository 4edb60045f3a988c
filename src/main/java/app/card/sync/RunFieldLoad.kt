package app.card.sync

// Function: runFieldLoad
// Summary: runFieldLoad is a suspend wrapper that delegates directly to fetchCardColor(...).

suspend fun runFieldLoad(cardFieldSource: CardFieldSource, value1: Int): Any? {
    // Returns fetchCardColor's result unchanged, possibly null.
    return cardFieldSource.fetchCardColor(value1)
}
