/*
 * Card entry in which every field is required: an integer type, plus string number, name and
 * color.
 */
package ru.cyvezo.transport.api.models.feedback

data class FeedbackCardItem(val type: Int, val number: String, val name: String, val color: String)
