package app.analytics2

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/** Rouble amounts: grouped thousands, comma decimals, at most two of them ("1 234,5"). */
object AmountFormat {
    @JvmStatic val numberFormat: NumberFormat
        get() = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru", "RU")))
}
