/*
 * Drives the dispatcher's reply paths. Key event replies become handled flags, and billing replies
 * wrap the encoded outcome. An alternative billing choice is sent to Dart over the messenger and
 * decoded back.
 */
package billing

import billingclient.BillingOutcome
import billingclient.ChoiceProduct
import com.google.android.gms.internal.ads.UserChoiceDetails
import keyevents.KeyEventResponder
import messaging.Messenger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scanner.CallbackDispatcher

/** Key event replies and the billing answers and calls to Dart. */
@RunWith(RobolectricTestRunner::class)
class BillingCallbackTest {
    @Test
    fun keyEventReplySaysWhetherItWasHandled() {
        val seen = ArrayList<Boolean>()
        val d = CallbackDispatcher(0, CallbackDispatcher(1, KeyEventResponder { seen.add(it) }))
        d.reply(JSONObject("{\"handled\":true}"))
        d.reply(null)
        d.reply(JSONObject("{}"))
        // Only an explicit handled true counts; a null reply and a missing key both give false.
        assertEquals(listOf(true, false, false), seen)
    }

    @Test
    fun billingRepliesCarryTheEncodedOutcome() {
        val seen = ArrayList<Any?>()
        val d = CallbackDispatcher(0, BillingCallback { seen.add(it) })
        val outcome = BillingOutcome(3, "gone")
        d.replyUnit(outcome)
        d.replyWithText(outcome)
        d.replyWithToken(outcome)
        d.replyList(outcome, listOf("p"))
        val code = mapOf("responseCode" to 3, "debugMessage" to "gone")
        // The text and token replies carry empty strings beside the code; the list reply carries
        // the list.
        assertEquals(listOf(code, TextResultResponse(code, ""), TokenResultResponse(code, ""), ListResultResponse(code, listOf("p"))), seen)
    }

    @Test
    fun alternativeBillingChoiceReachesDart() {
        val messenger = Messenger()
        val sent = ArrayList<String>()
        // The handler decodes with the API's own codec and keeps the text form of each message.
        messenger.setMessageHandler("dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling") { m, r ->
            sent.add(BillingCallbackApi.codec.value.decodeMessage(m).toString())
            // Answers each message with null so that the send completes.
            r.reply(null)
        }
        val d = CallbackDispatcher(0, BillingCallbackApi(messenger))
        d.handleAlternativeBillingPurchase(UserChoiceDetails(
            JSONObject("{\"originalExternalTransactionId\":\"o\",\"externalTransactionToken\":\"t\"}"),
            arrayListOf(ChoiceProduct("a", "x", "subs"), ChoiceProduct("b", null, "inapp"))))
        d.handleAlternativeBillingPurchase(UserChoiceDetails(JSONObject("{\"externalTransactionToken\":\"u\"}"), arrayListOf<Any>()))
        // A missing original transaction id becomes null, a null offer token is kept, and subs and
        // inapp encode as 1 and 0.
        assertEquals(listOf("[[\"o\",\"t\",[[\"a\",\"x\",1],[\"b\",null,0]]]]", "[[null,\"u\",[]]]"), sent)
    }
}
