/*
 * Products a/x/subs and b/null/inapp encode as [["o","t",[["a","x",1],["b",null,0]]]], so the
 * numbers follow the order of the type enum's values.
 */
package util

import billing.UserChoiceDetailsMessage

object PigeonEncoding {
    /** The call's arguments: the details as a list, its products as lists, each type by index. */
    @JvmStatic
    fun wrapDetails(details: UserChoiceDetailsMessage): List<Any?> = listOf(
        listOf(
            details.originalExternalTransactionId,
            details.externalTransactionToken,
            details.productsList.map { listOf(it.id, it.offerToken, it.type.ordinal) }
        )
    )
}
