/*
 * Contact details: phone, email and site, plus social items that default to null.
 */
package ru.cyvezo.transport.api.models.info

import ru.cyvezo.transport.api.models.service.SocialContactItem

data class ContactItem(
    val phone: String,
    val email: String,
    val site: String,
    val social: List<SocialContactItem>? = null
)
