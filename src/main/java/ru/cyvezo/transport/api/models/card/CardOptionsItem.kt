/*
 * Gson model that reads sync by its own name and maps the JSON keys "operation" and "operations"
 * onto the renamed operation fields.
 */
package ru.cyvezo.transport.api.models.card

import com.google.gson.annotations.SerializedName

data class CardOptionsItem(
    val sync: Int,
    @SerializedName("operation")
    val activeOperation: CardActiveOperationItem? = null,
    @SerializedName("operations")
    val availableOperations: List<CardOperationItem>? = null,
)
