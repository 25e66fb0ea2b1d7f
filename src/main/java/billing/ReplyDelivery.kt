/*
 * Passes a billing response to its callback unchanged, on the calling thread.
 */
package billing

object ReplyDelivery {
    /** Answers Dart's billing call with the encoded response. */
    @JvmStatic
    fun deliver(response: Any?, callback: BillingCallback) {
        callback.onResult(response)
    }
}
