/*
 * Immutable contact record where the phone number and photo URI may be absent.
 */
package com.zalmero.launcher.ui.components.widgets

data class ContactInfo(
    val id: Long,
    val name: String,
    val phoneNumber: String?,
    val photoUri: String?,
    val initials: String
)
