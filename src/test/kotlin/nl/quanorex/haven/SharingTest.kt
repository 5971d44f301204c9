/*
 * Sets up a second user and their data straight through the API with call() and otherUser(), then
 * checks what the signed-in user sees. The tests cover joining by invite code or by search, which
 * leaves a pending request, chat with its unread marker, and managing members and the invite code
 * as owner.
 */
package nl.quanorex.haven

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Test

/** Joining another user's asset, its chat and its members. */
class SharingTest : HavenTest() {
    /**
     * Returns the other user's token paired with the id of an asset that user created and owns.
     */
    private fun otherAsset(name: String): Pair<String, Int> {
        val other = otherUser()
        return other to call("POST", "assets/", mapOf("name" to name, "type" to "boat", "description" to ""), other)
            .asJsonObject["id"].asInt
    }

    @Test
    fun joinWithAValidAndAnInvalidInviteCode() {
        val (other, id) = otherAsset("Canal boat")
        register()
        click(text(R.string.join_with_code))
        // No asset has this invite code, so the server answers 404.
        type(text(R.string.invite_code_hint), "NOPE")
        click(text(R.string.join))
        waitFor(text(R.string.join_invalid_code))
        // Runs the clock past the error snackbar, so it is gone before the dialog opens again.
        settle()
        click(text(R.string.join_with_code))
        // The owner's token reads the current code, so this second attempt uses a valid one.
        type(text(R.string.invite_code_hint), call("GET", "assets/$id/invite/", token = other).asJsonObject["code"].asString)
        click(text(R.string.join))
        waitFor(text(R.string.join_request_sent))
        settle()
        waitFor(text(R.string.pending_approval))
    }

    @Test
    fun searchAndAskToJoin() {
        otherAsset("Harbour Lights")
        register()
        rule.onNodeWithContentDescription(text(R.string.search_assets)).performClick()
        // The search matches any part of the name regardless of case, so "harbour" finds "Harbour
        // Lights".
        type(text(R.string.search_assets_hint), "harbour")
        click(text(R.string.join))
        waitFor(text(R.string.join_request_sent))
        waitFor(text(R.string.pending_approval))
    }

    @Test
    fun chatMarksUnreadSendsAndDeletes() {
        newAsset("Shared car")
        val id = firstAssetId(myToken())
        val other = otherUser()
        call("POST", "assets/$id/join/", token = other)
        // The members path takes the user id from auth/me. Once approved, the other user may post
        // to the chat.
        call("POST", "assets/$id/members/${call("GET", "auth/me/", token = other).asJsonObject["id"]}/approve/", token = myToken())
        call("POST", "assets/$id/chat/", mapOf("message" to "Hello from Other"), other)
        rule.onNodeWithContentDescription(text(R.string.back)).performClick()
        click("Shared car")
        // A message from someone else since the chat was last read shows a marker tagged "unread",
        // looked up in the unmerged tree.
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("unread", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(text(R.string.chat)).performClick()
        waitFor("Hello from Other")
        type(text(R.string.message_hint), "Hi Other")
        click(text(R.string.send_message))
        waitFor("Hi Other")
        rule.onNodeWithContentDescription(text(R.string.delete_message)).performClick()
        // Deleting our own message leaves only the other user's one, as seen from their side.
        rule.waitUntil(10_000) { call("GET", "assets/$id/chat/", token = other).asJsonArray.size() == 1 }
        rule.onNodeWithContentDescription(text(R.string.back)).performClick()
        waitFor(text(R.string.tab_inventory))
        // Having opened the chat marks it read, so the marker is gone on return.
        rule.onNodeWithTag("unread", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun approvePromoteDemoteAndRegenerateTheInviteCode() {
        newAsset("Villa")
        val id = firstAssetId(myToken())
        val code = call("GET", "assets/$id/invite/", token = myToken()).asJsonObject["code"].asString
        // Joining through the code leaves the other user pending, and the members screen then
        // offers to approve them.
        call("POST", "invite/$code/", token = otherUser())
        rule.onNodeWithContentDescription(text(R.string.members)).performClick()
        waitFor(code)
        click(text(R.string.approve))
        click(text(R.string.promote_to_owner))
        click(text(R.string.demote_to_member))
        // Demoting brings back the promote button for the same member.
        waitFor(text(R.string.promote_to_owner))
        click(text(R.string.invite_regenerate))
        click(text(R.string.confirm))
        // Waits until the server holds a new code before expecting the screen to show it.
        rule.waitUntil(10_000) { call("GET", "assets/$id/invite/", token = myToken()).asJsonObject["code"].asString != code }
        waitFor(call("GET", "assets/$id/invite/", token = myToken()).asJsonObject["code"].asString)
        // The owner and the approved member make the two approved memberships.
        rule.waitUntil(10_000) { call("GET", "assets/$id/members/", token = myToken()).asJsonArray.size() == 2 }
    }
}
