package ru.cyvezo.transport.api.models.session

/**
 * Legacy credentials handed over on login: the migration format version and its encrypted
 * payload (Base64).
 */
data class LoginMigration(
    val version: Int,
    val data: String
)
