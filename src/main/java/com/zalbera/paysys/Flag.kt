/*
 * Names two timestamp kinds: install time and purchase time.
 */
package com.zalbera.paysys

enum class Flag {
    INSTALL_TIME_MILLIS,
    PURCHASE_TIME_MILLIS
}
