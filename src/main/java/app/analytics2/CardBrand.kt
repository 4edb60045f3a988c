package app.analytics2

import app.core.AppHelper
import java.util.regex.Pattern

/**
 * Payment card brands, recognised from the leading digits of a (masked) card number. The first
 * entry whose pattern matches wins; [typeId] is the brand's logo drawable, 0 where the app has none.
 */
enum class CardBrand(regex: String, private val logoName: String) {
    MIR("220[0-4].*", "ic_card_mir"),
    VISA("4.*", "ic_card_visa"),
    MASTERCARD("(5[1-5]|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720).*", "ic_card_mastercard"),
    MAESTRO("(50|5[6-9]|6[0-9]).*", "ic_card_maestro");

    val pattern: Pattern = Pattern.compile(regex)

    val typeId: Int
        get() = try {
            val context = AppHelper.getAppContext()
            context.resources.getIdentifier(logoName, "drawable", context.packageName)
        } catch (e: Exception) {
            0
        }
}
