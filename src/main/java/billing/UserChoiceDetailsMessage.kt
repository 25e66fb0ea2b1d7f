/*
 * Carries a user choice: its external transaction token, an optional original transaction id, and
 * products typed INAPP or SUBS.
 */
package billing

enum class ProductType { INAPP, SUBS }

data class UserChoiceProductMessage(val id: String, val offerToken: String?, val type: ProductType)

data class UserChoiceDetailsMessage(
    val originalExternalTransactionId: String?,
    val externalTransactionToken: String,
    val productsList: List<UserChoiceProductMessage>
)
