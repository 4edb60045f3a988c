package app.api

/** A failed backend call, carrying its status code (server status, HTTP code or local code). */
class ApiException(val code: Int) : RuntimeException("API error $code")
