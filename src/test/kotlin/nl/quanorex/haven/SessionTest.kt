/*
 * Checks that a saved token survives an activity restart and that a server-side logout sends the
 * app back to login with the token cleared. It then walks the settings screen (colour, name,
 * password, language, account deletion) and checks the changes against the server directly.
 */
package nl.quanorex.haven

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import nl.quanorex.haven.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Test

/** The saved session, its expiry, and the settings. */
class SessionTest : HavenTest() {
    @Test
    fun savedTokenOpensTheListAndA401ReturnsToLogin() {
        register()
        // Recreating the activity makes the app start again from the stored token, which should
        // open the list without a login.
        rule.activityRule.scenario.recreate()
        waitFor(text(R.string.empty_assets_title))
        // Logging out through the API drops the token on the server, so the next refresh is
        // answered with 401.
        call("POST", "auth/logout/", token = myToken())
        click(text(R.string.refresh))
        waitFor(text(R.string.no_account_yet))
        rule.waitUntil(10_000) { runBlocking { TokenStore(rule.activity).getToken() } == null }
    }

    @Test
    fun colourNamePasswordLanguageAndDeleteAccount() {
        val email = register()
        rule.onNodeWithContentDescription(text(R.string.settings)).performClick()
        waitFor(text(R.string.your_color))
        // The colour choices are tagged by index, so "color3" must be stored as color_index 3.
        rule.onNodeWithTag("color3").performClick()
        rule.onNodeWithText(text(R.string.full_name)).performTextReplacement("Skipper")
        click(text(R.string.edit_name))
        waitFor(text(R.string.signed_in_as, "Skipper ($email)"))
        val me = call("GET", "auth/me/", token = myToken()).asJsonObject
        assertEquals(3, me["color_index"].asInt)

        // A wrong current password is refused with the server's detail text, and nothing is
        // changed.
        type(text(R.string.current_password), "wrong")
        type(text(R.string.new_password), "newsecret")
        click(text(R.string.change_password))
        waitFor("Current password is incorrect")
        rule.onNodeWithText(text(R.string.current_password)).performTextReplacement("secret1")
        click(text(R.string.change_password))
        waitFor(text(R.string.password_changed))
        assert(call("POST", "auth/login/", mapOf("email" to email, "password" to "newsecret"), null).asJsonObject.has("token"))

        // After switching to Dutch, the same screen shows its Dutch title.
        click("Nederlands")
        waitFor("Instellingen")
        click(text(R.string.delete_account))
        click(text(R.string.delete))
        waitFor(text(R.string.no_account_yet))
        // A login after deletion fails just as one for an unknown email does.
        assertEquals("Invalid email or password", call("POST", "auth/login/", mapOf("email" to email, "password" to "newsecret"), null).asJsonObject["detail"].asString)
    }
}
