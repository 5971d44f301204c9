/*
 * Each test covers one part of an asset's screens: editing the asset and giving it a photo, then
 * the inventory, tasks, notes and calendar tabs. Every test starts from newAsset(), so it runs as
 * a fresh user who owns one asset and is already on its page. Fields are found by their label
 * text. retype() replaces a field's value, while type() adds to it.
 */
package nl.quanorex.haven

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The asset itself and its tabs. */
class AssetTest : HavenTest() {
    private fun clickIcon(description: Int) = rule.onNodeWithContentDescription(text(description)).performClick()

    private fun retype(label: String, value: String) {
        waitFor(label)
        rule.onNodeWithText(label).performTextReplacement(value)
    }

    @Test
    fun editSetPhotoAndDeleteTheAsset() {
        newAsset("Old name")
        clickIcon(R.string.edit_asset)
        retype(text(R.string.asset_name), "New name")
        click(text(R.string.save))
        waitFor("New name")

        clickIcon(R.string.photo_add)
        val uri = Uri.parse("content://photos/1")
        // Robolectric's content resolver will serve these three bytes for the URI, so the app can
        // read a picked image without a gallery.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, byteArrayOf(1, 2, 3).inputStream())
        val shadow = shadowOf(rule.activity)
        // Answers the activity the app started for a result with the URI in the intent data, as a
        // picker would.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitUntil(10_000) {
            // The add-photo icon gives way to a change-photo icon once the upload has come back.
            rule.onAllNodesWithContentDescription(text(R.string.photo_change)).fetchSemanticsNodes().isNotEmpty()
        }

        clickIcon(R.string.delete_asset)
        click(text(R.string.delete))
        waitFor(text(R.string.empty_assets_title))
    }

    @Test
    fun addEditAndDeleteAnInventoryItem() {
        newAsset("Boat")
        click(text(R.string.add_item_inventory))
        type(text(R.string.item_name), "Life jacket")
        click(text(R.string.save))
        // The new item is listed as "1 × Life jacket", and clicking that row opens its editor.
        click("1 × Life jacket")
        retype(text(R.string.quantity), "4")
        click(text(R.string.status_low))
        click(text(R.string.save))
        waitFor("4 × Life jacket")
        waitFor(text(R.string.status_low))
        clickIcon(R.string.delete)
        waitFor(text(R.string.no_inventory))
    }

    @Test
    fun addAssignCompleteAndDeleteATask() {
        newAsset("Camper")
        click(text(R.string.tab_tasks))
        click(text(R.string.add_task))
        type(text(R.string.task_title), "Clean deck")
        type(text(R.string.due_date), "2020-01-01")
        click("User $counter")
        click(text(R.string.save))
        // A due date in the past is shown with the overdue label.
        waitFor("2020-01-01 · ${text(R.string.overdue)}")
        waitFor("User $counter")
        rule.onNodeWithText("Clean deck").performClick()
        click(text(R.string.cancel))
        // onNode needs exactly one match, and the task's done checkbox is the only toggleable node
        // on screen.
        rule.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        waitFor(rule.activity.resources.getQuantityString(R.plurals.done_tasks_count, 1, 1))
        clickIcon(R.string.delete)
        waitFor(text(R.string.no_tasks))
    }

    @Test
    fun writeEditDiscardAndDeleteANote() {
        newAsset("Holiday home")
        click(text(R.string.tab_notes))
        click(text(R.string.add_note))
        type("Title", "Engine")
        type("Category (optional, groups notes by type)", "Procedure")
        click(text(R.string.save))
        // Waits for the dialog to close, so that the text found next is the saved list entry.
        waitNoDialog()
        waitFor("Procedure")
        click("Engine")
        retype("Title", "Engine oil")
        clickIcon(R.string.close)
        // Closing with unsaved changes asks first. Keep editing returns with "Engine oil" still
        // typed, and save then stores it.
        click(text(R.string.keep_editing))
        click(text(R.string.save))
        waitNoDialog()
        click("Engine oil")
        // Typing adds to the field, giving "Engine oil!". Discarding must leave the saved "Engine
        // oil", which the next click finds.
        type("Title", "!")
        clickIcon(R.string.close)
        click(text(R.string.discard))
        waitNoDialog()
        click("Engine oil")
        clickIcon(R.string.delete)
        waitFor(text(R.string.no_notes))
    }

    @Test
    fun bookARefuseOverlapsAndEndsBeforeStartAndDelete() {
        newAsset("Plane")
        click(text(R.string.tab_calendar))
        fun book(fromDate: String, toDate: String) {
            click(text(R.string.new_reservation))
            type(text(R.string.date_from), fromDate)
            type(text(R.string.time_from), "10:00")
            type(text(R.string.date_to), toDate)
            type(text(R.string.time_to), "10:00")
            click(text(R.string.reserve))
        }
        book("2027-01-10", "2027-01-12")
        waitFor("2027-01-10 10:00 – 2027-01-12 10:00")
        // The server refuses a range that starts before an existing booking ends and ends after it
        // starts. Here 01-11 to 01-13 overlaps 01-10 to 01-12.
        book("2027-01-11", "2027-01-13")
        waitFor("This reservation overlaps an existing reservation")
        click(text(R.string.cancel))
        // An end before the start gives a 422 whose error names the end_at field, shown as that
        // name followed by the message.
        book("2027-02-11", "2027-02-10")
        waitFor("end_at: End must be after start")
        click(text(R.string.cancel))
        // Booked with no network: the dialog stays open with the error, nothing is saved.
        val port = Uri.parse(server.baseUrl).port
        server.stop()
        try {
            book("2027-03-01", "2027-03-02")
            waitFor(text(R.string.offline_banner))
            rule.onNode(isDialog()).assertExists()
        } finally {
            // Restarting in finally keeps the shared server up for later tests, even if the checks
            // above fail.
            server.start(port)
        }
        // Closes the dialog left open by the offline attempt. Only the first booking is left to
        // delete.
        click(text(R.string.cancel))
        clickIcon(R.string.delete_reservation)
        waitFor(text(R.string.no_reservations))
    }
}
