package common

import app.analytics2.DateFormats

/** Pattern of the virtual card expiry date sent by the server. */
fun expDatePattern(): String = DateFormats.expDatePattern()
