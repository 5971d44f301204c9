/*
 * Routes the application's base context through LocaleManager.wrap when Android attaches it,
 * before onCreate runs.
 */
package nl.quanorex.haven

import android.app.Application
import android.content.Context

import nl.quanorex.haven.ui.common.LocaleManager

internal class HavenApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.wrap(base))
    }
}
