/*
 * Pairs a type string with a url string, both required and non-null.
 */
package ru.cyvezo.transport.api.models.service

data class SocialContactItem(
    val type: String,
    val url: String
)
