package interceptor

typealias ErrorWrapper = app.crash.ErrorWrapper
