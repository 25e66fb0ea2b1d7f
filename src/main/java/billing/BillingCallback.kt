/*
 * A single-method callback that receives the response of a billing call.
 */
package billing

fun interface BillingCallback {
    fun onResult(response: Any?)
}
