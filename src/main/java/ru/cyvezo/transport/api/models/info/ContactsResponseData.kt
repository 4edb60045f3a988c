package ru.cyvezo.transport.api.models.info

/**
 * Поле data ответа контактов.
 */
data class ContactsResponseData(
    val contact: ContactItem
)
