/*
 * Pairs a billing result with a text, a token or a list.
 */
package billing

data class TextResultResponse(val billingResult: Any?, val text: String)

data class TokenResultResponse(val billingResult: Any?, val token: String)

data class ListResultResponse(val billingResult: Any?, val list: List<Any?>)
