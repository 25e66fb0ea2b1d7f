// Stand-ins for Play Billing's result and the product of a user-choice billing flow. They hold
// what the caller gives them; no purchase is ever made or granted here.
package billingclient

class BillingOutcome(val responseCode: Int, val debugMessage: String)

class ChoiceProduct(val id: String, val offerToken: String?, val type: String)
