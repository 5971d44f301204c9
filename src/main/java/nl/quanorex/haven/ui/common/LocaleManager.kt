package nl.quanorex.haven.ui.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Applies the app language chosen in the settings screen; without a choice, the system's. */
object LocaleManager {
    private const val PREFS = "locale"
    private const val KEY_LANGUAGE = "language"

    /** The languages the app ships strings for (res/values, res/values-nl). */
    val languages = listOf("en", "nl")

    fun getLanguage(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)

    fun setLanguage(context: Context, language: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply()
    }

    fun wrap(context: Context): Context {
        val language = getLanguage(context) ?: return context
        val locale = Locale.forLanguageTag(language)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
