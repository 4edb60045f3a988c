package app.cardlist

typealias CardsLoadStateAdapter = LoadStateAdapter
