package app.profile

/** The e-mail flag fields carry a number (0 or 1), as updateIntField writes them. */
typealias ProfileFieldValueFlagItem = Int

/** The person fields (first and last name, e-mail) carry text, as updateStringField writes them. */
typealias ProfileFieldValuePersonItem = String
