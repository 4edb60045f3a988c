package app.widgets

typealias ErrorLogger = app.common.ErrorLogger
