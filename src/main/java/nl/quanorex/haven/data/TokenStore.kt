/*
 * Keeps the auth token as one string preference in the shared dataStore, readable as a Flow or as
 * a single read. HavenRepository saves it at login and removes it at logout and account deletion.
 */
package nl.quanorex.haven.data

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TokenStore(private val context: Context) {

    companion object {
        /**
         * Public key name "token", shared with every other entry in the same dataStore.
         */
        val TOKEN_KEY = stringPreferencesKey("token")
    }

    /**
     * Emits null while no token is saved and again after clearToken.
     */
    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[TOKEN_KEY] }

    suspend fun saveToken(token: String) {
        context.dataStore.edit { it[TOKEN_KEY] = token }
    }

    suspend fun clearToken() {
        context.dataStore.edit { it.remove(TOKEN_KEY) }
    }

    /**
     * Reads the current value once, suspending until the dataStore has loaded.
     */
    suspend fun getToken(): String? = tokenFlow.first()
}
