package app.lambda

/** The owner-producer lambda, imported under this package by some screens. */
typealias IndexedLambda = app.lambdas.IndexedLambda
