// Stand-in for the RuStore push SDK: the same init flag, under the package some callers import.
package app.pushstate

typealias PushClientState = app.push.PushClientState
