/*
 * Drives one account through its whole cycle on screen: register, create an asset, go back to the
 * list, log out, fail a login with a wrong password, then log in with the right one. Seeing "Sea
 * Breeze" after the second login shows the asset stayed with the account.
 */
package nl.quanorex.haven

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

/** An account, its first asset, log out and in again. */
class AccountTest : HavenTest() {
    @Test
    fun registerCreateAssetLogOutAndLogInAgain() {
        val email = register()
        waitFor(text(R.string.empty_assets_title))
        click(text(R.string.new_asset))
        type(text(R.string.asset_name), "Sea Breeze")
        click(text(R.string.save))
        waitFor(text(R.string.tab_inventory))
        rule.onNodeWithContentDescription(text(R.string.back)).performClick()
        waitFor("Sea Breeze")
        rule.onNodeWithContentDescription(text(R.string.logout)).performClick()
        waitFor(text(R.string.no_account_yet))
        type(text(R.string.email), email)
        type(text(R.string.password), "wrong")
        click(text(R.string.login))
        waitFor("Invalid email or password")
        // This replaces the field's text rather than adding to it. The field still holds "wrong",
        // and "secret1" is the password register() sets by default.
        rule.onNodeWithText(text(R.string.password)).performTextReplacement("secret1")
        click(text(R.string.login))
        waitFor("Sea Breeze")
    }
}
