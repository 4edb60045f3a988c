package ru.cyvezo.transport.activity

/** Pages the main activity can return to by id. */
enum class NewMainLastPageId { MAIN }
