package app.util

typealias Base64Utils = app.analytics2.Base64Util
