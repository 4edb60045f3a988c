package app.ui

/** The e-mail code confirmation screen, under the name its click dispatcher uses. */
typealias CodeConfirmFragment = EmailCodeConfirmFragment
