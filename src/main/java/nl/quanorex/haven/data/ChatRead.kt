/*
 * Remembers, for each asset, the id of the last chat message the user read, as one int preference
 * in the shared dataStore.
 */
package nl.quanorex.haven.data

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

import kotlinx.coroutines.flow.first

/**
 * The asset id is part of the key name, so asset 7 uses chat_last_read_7 and no two assets share a
 * stored value.
 */
private fun lastReadKey(assetId: Int) = intPreferencesKey("chat_last_read_$assetId")

/** Last read chat message id for [assetId]; 0 if never read. */
internal suspend fun getChatLastReadId(context: Context, assetId: Int): Int =
    context.dataStore.data.first()[lastReadKey(assetId)] ?: 0

/**
 * Overwrites whatever was stored, so a lower messageId replaces a higher one.
 */
internal suspend fun setChatLastReadId(context: Context, assetId: Int, messageId: Int) {
    context.dataStore.edit { it[lastReadKey(assetId)] = messageId }
}
