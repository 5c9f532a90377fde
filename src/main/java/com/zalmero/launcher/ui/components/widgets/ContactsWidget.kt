/*
 * Shows up to four starred contacts from the device address book as circular initials avatars, and
 * opens the dialer with a contact's number when its avatar is tapped. ContactsWidget checks the
 * READ_CONTACTS permission in a loop and reloads contacts off the main thread through
 * loadStarredContacts. That function runs one provider query for starred contacts, plus one phone
 * lookup per contact that has a number. The widget's column and row span then pick a permission
 * prompt, an empty message, or a single, row, column or grid layout, and every layout draws its
 * avatars with ContactAvatar. Asking for the permission is left to the caller through
 * onRequestPermission, and a changed permissionResults value makes the check run again.
 */
package com.zalmero.launcher.ui.components.widgets

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * ContactsWidget - Quick access to starred contacts
 *
 * Sizes:
 * - Small (1x1): Single circular avatar, tap to call
 * - Medium-Wide (2x1): Row of up to 2 avatars
 * - Medium-Tall (1x2): Column of up to 2 avatars
 * - Other sizes: Grid of up to 4 contacts
 */
@Composable
fun ContactsWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    permissionResults: Int = 0,
    onRequestPermission: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current
    val context = LocalContext.current
    val config = widget.config as? WidgetConfig.ContactsConfig ?: WidgetConfig.ContactsConfig()

    // Both states survive recomposition and start as not granted and empty, so the permission
    // prompt shows until the first check finishes.
    var hasPermission by remember { mutableStateOf(false) }
    var contacts by remember { mutableStateOf<List<ContactInfo>>(emptyList()) }

    // Check permission and load contacts; a new permission result checks again at once
    LaunchedEffect(permissionResults) {
        // The loop runs until the effect is cancelled, either by leaving composition or by a new
        // permissionResults key, which restarts it with an immediate check.
        while (true) {
            hasPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED

            // When permission is revoked, the last loaded list is kept, but the prompt branch wins
            // because it is checked first.
            if (hasPermission) {
                // The provider queries block, so they run on the IO dispatcher, and the result is
                // assigned back on the effect's own context.
                contacts = withContext(Dispatchers.IO) {
                    // A limit of 4 matches the largest layout, which takes at most four contacts.
                    loadStarredContacts(context, 4)
                }
            }
            delay(30000) // Check every 30 seconds
        }
    }

    val columnSpan = widget.position.columnSpan
    val rowSpan = widget.position.rowSpan
    // Only spans of exactly 1x1, 2x1 and 1x2 get dedicated layouts. Every other span, such as 2x2
    // or 3x1, falls through to the grid.
    val isSmall = columnSpan == 1 && rowSpan == 1
    val isMediumWide = columnSpan == 2 && rowSpan == 1
    val isMediumTall = columnSpan == 1 && rowSpan == 2

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Branch order matters: the empty-list check comes before every layout, so
        // contacts.first() below is never called on an empty list.
        when {
            !hasPermission -> {
                PermissionPrompt(
                    icon = "\uD83D\uDC64",
                    message = "Tap to enable contacts",
                    isCompact = isSmall,
                    onClick = onRequestPermission
                )
            }
            contacts.isEmpty() -> {
                NoContactsDisplay(isSmall)
            }
            isSmall -> {
                SingleContactLayout(
                    contact = contacts.first(),
                    onCall = { callContact(context, it) }
                )
            }
            isMediumWide -> {
                HorizontalContactsLayout(
                    contacts = contacts.take(2),
                    onCall = { callContact(context, it) }
                )
            }
            isMediumTall -> {
                VerticalContactsLayout(
                    contacts = contacts.take(2),
                    onCall = { callContact(context, it) }
                )
            }
            else -> {
                GridContactsLayout(
                    contacts = contacts.take(4),
                    columns = columnSpan.coerceIn(1, 2),
                    onCall = { callContact(context, it) }
                )
            }
        }
    }
}

@Composable
private fun PermissionPrompt(
    icon: String,
    message: String,
    isCompact: Boolean,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    // Because clickable comes before padding, the padded area is part of the tap target.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            icon,
            fontSize = if (isCompact) 20.sp else 24.sp
        )
        Spacer(Modifier.height(4.dp))
        Text(
            message,
            color = colors.textSecondary,
            fontSize = if (isCompact) 10.sp else 12.sp,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun NoContactsDisplay(isCompact: Boolean) {
    val colors = LocalLauncherColors.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            "\uD83D\uDC64",
            fontSize = if (isCompact) 20.sp else 28.sp
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "No starred contacts",
            color = colors.textSecondary,
            fontSize = if (isCompact) 10.sp else 12.sp,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun SingleContactLayout(
    contact: ContactInfo,
    onCall: (ContactInfo) -> Unit
) {
    // The 1x1 layout shows the larger 56dp avatar and leaves out the name to fit the single cell.
    ContactAvatar(
        contact = contact,
        size = 56.dp,
        showName = false,
        onClick = { onCall(contact) }
    )
}

@Composable
private fun HorizontalContactsLayout(
    contacts: List<ContactInfo>,
    onCall: (ContactInfo) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The callers pass at most two contacts, so the row holds one or two avatars spread
        // evenly.
        contacts.forEach { contact ->
            ContactAvatar(
                contact = contact,
                size = 48.dp,
                showName = true,
                onClick = { onCall(contact) }
            )
        }
    }
}

@Composable
private fun VerticalContactsLayout(
    contacts: List<ContactInfo>,
    onCall: (ContactInfo) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceEvenly
    ) {
        contacts.forEach { contact ->
            ContactAvatar(
                contact = contact,
                size = 48.dp,
                showName = true,
                onClick = { onCall(contact) }
            )
        }
    }
}

@Composable
private fun GridContactsLayout(
    contacts: List<ContactInfo>,
    columns: Int,
    onCall: (ContactInfo) -> Unit
) {
    val colors = LocalLauncherColors.current

    Column(
        modifier = Modifier.fillMaxSize().padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Label
        Text(
            "FAVORITES",
            color = colors.textSecondary,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp
        )

        Spacer(Modifier.height(8.dp))

        // Contact grid using LazyVerticalGrid
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // With four contacts and 2 columns, this gives two rows of two avatars.
            items(contacts) { contact ->
                ContactAvatar(
                    contact = contact,
                    size = 40.dp,
                    showName = true,
                    onClick = { onCall(contact) }
                )
            }
        }
    }
}

@Composable
private fun ContactAvatar(
    contact: ContactInfo,
    size: Dp,
    showName: Boolean,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current

    // The whole avatar-and-name column is the tap target, padding included.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Circular avatar
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(colors.accent.copy(alpha = 0.2f))
                .border(2.dp, colors.accent, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                contact.initials,
                color = colors.accent,
                fontSize = (size.value * 0.35f).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }

        if (showName) {
            Spacer(Modifier.height(4.dp))
            Text(
                contact.name.split(" ").first(), // First name only
                color = colors.textPrimary,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

// Helper functions

internal fun loadStarredContacts(context: Context, limit: Int): List<ContactInfo> {
    // Contacts collect here, so an exception partway through still returns the ones read before
    // it.
    val contacts = mutableListOf<ContactInfo>()

    try {
        val projection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
        )

        // Only starred rows match, and the ascending name sort means the first contacts
        // alphabetically fill the limit.
        val selection = "${ContactsContract.Contacts.STARRED} = 1"
        val sortOrder = "${ContactsContract.Contacts.DISPLAY_NAME} ASC"

        context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            projection,
            selection,
            null,
            sortOrder
        )?.use { cursor ->
            while (cursor.moveToNext() && contacts.size < limit) {
                // Column indexes follow the projection order: 0 is _ID, 1 is DISPLAY_NAME, 2 is
                // PHOTO_URI and 3 is HAS_PHONE_NUMBER.
                val id = cursor.getLong(0)
                // A null display name becomes "Unknown", which getInitials turns into "UN".
                val name = cursor.getString(1) ?: "Unknown"
                val photoUri = cursor.getString(2)
                val hasPhone = cursor.getInt(3) == 1

                // Get phone number if available
                var phoneNumber: String? = null
                if (hasPhone) {
                    // Each contact with a phone number costs one extra query, so a full load runs
                    // at most limit + 1 queries.
                    phoneNumber = getPhoneNumber(context, id)
                }

                contacts.add(
                    ContactInfo(
                        id = id,
                        name = name,
                        phoneNumber = phoneNumber,
                        photoUri = photoUri,
                        initials = getInitials(name)
                    )
                )
            }
        }
    } catch (e: Exception) {
        // Handle exception silently
    }

    return contacts
}

private fun getPhoneNumber(context: Context, contactId: Long): String? {
    // Returns the first phone row for the contact. No sort order is given, so when a contact has
    // several numbers, the provider's row order decides which one is used. A null cursor, no rows
    // or an exception all give null.
    return try {
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
            "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
            arrayOf(contactId.toString()),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else null
        }
    } catch (e: Exception) {
        null
    }
}

private fun getInitials(name: String): String {
    // Trimming first stops leading or trailing spaces from producing empty first or last parts.
    val parts = name.trim().split(" ")
    return when {
        // Two or more words use the first letters of the first and last words, so "Ann Marie Lee"
        // becomes "AL". A single word uses its first two letters, so "Cher" becomes "CH".
        parts.size >= 2 -> "${parts.first().first()}${parts.last().first()}"
        parts.isNotEmpty() -> parts.first().take(2)
        else -> "?"
    }.uppercase()
}

private fun callContact(context: Context, contact: ContactInfo) {
    // A contact without a phone number makes a tap do nothing.
    contact.phoneNumber?.let { number ->
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // Uri.fromParts puts the number in the opaque part of the URI and encodes
                // characters that URI syntax reserves.
                data = Uri.fromParts("tel", number, null)
                // NEW_TASK is needed when startActivity is called from a Context that is not an
                // Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // A failed launch, such as having no dialer installed, is caught below and ignored.
            context.startActivity(intent)
        } catch (e: Exception) {
            // Handle exception silently
        }
    }
}
