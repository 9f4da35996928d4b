package com.ce.sdk.domain.scantopay

import java.io.Serializable

/**
 * Stand-in for the SDK's extended attributes of a payment instrument (the SDK is not available
 * here): the gift card balance and number, the scan-to-pay token shown as a QR code, and the account
 * code. Kotlin, because the app builds it with named arguments. A card built without a token (the
 * app's placeholder gift card) still gets one that a QR code can hold.
 */
class ExtendedAttributes(
    val GIFTCARDBALANCE: String? = null,
    val GIFTCARDIDENTIFIER: String? = null,
    val SCANTOPAYTOKEN: String? = "NO_TOKEN",
    val ACCOUNT_CODE: String? = null,
) : Serializable
