package helpers

import java.util.regex.Pattern

/**
 * Bank card brands by number prefix: a number whose prefix matches one of these patterns is a
 * payment card number (its check digit is tested separately).
 */
enum class CardMask(regex: String) {
    MIR("^220[0-4]\\d+$"),
    VISA("^4\\d+$"),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d{2}|27[01]\\d|2720)\\d+$"),
    MAESTRO("^(50|5[6-9]|6[0-9])\\d+$"),
    UNIONPAY("^62\\d+$");

    val pattern: Pattern = Pattern.compile(regex)

    companion object {
        @JvmStatic
        val masks: List<CardMask> = entries.toList()
    }
}
