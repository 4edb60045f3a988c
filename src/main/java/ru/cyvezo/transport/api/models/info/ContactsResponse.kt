package ru.cyvezo.transport.api.models.info

/**
 * Ответ: контакты.
 */
data class ContactsResponse(
    val status: Int,
    val contact: ContactItem? = null
)
