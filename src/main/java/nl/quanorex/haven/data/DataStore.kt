package nl.quanorex.haven.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one Preferences DataStore: the session token and the chat read marks. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "haven")
