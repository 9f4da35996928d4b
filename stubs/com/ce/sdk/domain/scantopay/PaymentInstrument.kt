package com.ce.sdk.domain.scantopay

import java.io.Serializable

/**
 * Stand-in for the SDK's payment instrument (the SDK is not available here): one of the user's gift
 * cards or saved bank cards, as the scan-to-pay service lists it. Gift cards have the card type and
 * payment type "Gift Card"; the app may rename a card that has no nickname.
 */
class PaymentInstrument(
    val cardType: String,
    val cardIdentifier: String?,
    val expirationMonth: Int,
    val expirationYear: Int,
    val extendedAttributes: ExtendedAttributes,
    val imageUrl: String?,
    val isDefault: Boolean,
    val lastFour: String?,
    var nickname: String?,
    val cardHolderName: String?,
    val billingPostalCode: String?,
    val paymentInstrumentId: String,
    val paymentType: String?,
    val paymentToken: String?,
) : Serializable
