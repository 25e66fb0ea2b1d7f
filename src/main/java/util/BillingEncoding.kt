package util

import billingclient.BillingOutcome

/** Play Billing's values as the lists and maps sent to Dart. */
object BillingEncoding {
    @JvmStatic
    fun fromResult(result: BillingOutcome): Map<String, Any> =
        mapOf("responseCode" to result.responseCode, "debugMessage" to result.debugMessage)

    @JvmStatic
    fun fromList(list: List<*>): List<Any?> = list.map { if (it is BillingOutcome) fromResult(it) else it }
}
