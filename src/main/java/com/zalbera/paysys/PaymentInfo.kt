/*
 * Holds the payment fields that Gson fills from the fetched JSON.
 */
package com.zalbera.paysys

class PaymentInfo {
    var aliZhi: String? = null
    var mount = 0f
    var aliImage: String? = null
    var WeImage: String? = null
    var QQImage: String? = null
}
