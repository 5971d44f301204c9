package nl.quanorex.haven

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import nl.quanorex.haven.data.TokenStore
import nl.quanorex.haven.stub.HavenStubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts MainActivity signed out, against the backend stand-in started in-process. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // a screen tall enough to show each screen whole
abstract class HavenTest {
    // Effects queue on a standard test dispatcher, so that they resume on the main thread (navigation needs it).
    @OptIn(ExperimentalTestApi::class)
    val rule = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

    /**
     * The outer rule clears the saved token before the compose rule launches MainActivity. Each
     * test therefore starts signed out, whatever an earlier test stored.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = runBlocking { TokenStore(ApplicationProvider.getApplicationContext()).clearToken() }
    }).around(rule)

    /** Lets the last snackbar time out: one left showing keeps the next test's Compose from getting idle. */
    @After
    fun settle() = rule.mainClock.advanceTimeBy(11_000)

    /**
     * This reads the activity's resources, so labels follow the app's current language.
     */
    fun text(id: Int, vararg args: Any): String = rule.activity.getString(id, *args)

    /**
     * Waits up to 10 s. With substring false, a node's whole text must equal [text].
     */
    fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitNoDialog() = rule.waitUntil(10_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }

    /**
     * The wait comes first because the node may only appear after a network call. onNodeWithText
     * fails when none, or more than one, node matches.
     */
    fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
    }

    fun type(label: String, value: String) {
        waitFor(label)
        rule.onNodeWithText(label).performTextInput(value)
    }

    /** Registers a new user through the register screen and lands on the asset list. */
    fun register(email: String = "u${counter++}@haven.test", name: String = "User $counter", password: String = "secret1"): String {
        waitFor(text(R.string.no_account_yet))
        click(text(R.string.no_account_yet))
        type(text(R.string.email), email)
        type(text(R.string.full_name), name)
        type(text(R.string.password), password)
        click(text(R.string.create_account))
        waitFor(text(R.string.my_assets))
        return email
    }

    /** Registers, creates an asset named [name] and opens it. */
    fun newAsset(name: String): String {
        val email = register()
        click(text(R.string.new_asset))
        type(text(R.string.asset_name), name)
        click(text(R.string.save))
        waitFor(text(R.string.tab_inventory))
        return email
    }

    fun myToken() = runBlocking { TokenStore(rule.activity).getToken()!! }

    /**
     * The id of the first asset listed for [token]. Callers use it right after their user created
     * one asset.
     */
    fun firstAssetId(token: String) = call("GET", "assets/", token = token).asJsonArray[0].asJsonObject["id"].asInt

    /** A request to the stand-in as another user: [token] null registers and logs one in. */
    fun call(method: String, path: String, body: Any? = null, token: String?): JsonElement {
        // With token null the header reads "Bearer null", which matches no session. GET sends no
        // body, and other methods send [body] or "{}".
        val request = Request.Builder().url(server.baseUrl + path).header("Authorization", "Bearer $token")
            .method(method, if (method == "GET") null else gson.toJson(body ?: emptyMap<String, Any>()).toRequestBody("application/json".toMediaType()))
            .build()
        // The body is parsed whatever the status, so error answers come back as JSON with their
        // `detail`.
        return OkHttpClient().newCall(request).execute().use { gson.fromJson(it.body!!.string(), JsonElement::class.java) }
    }

    fun otherUser(): String {
        val email = "other${counter++}@haven.test"
        call("POST", "auth/register/", mapOf("email" to email, "full_name" to "Other", "password" to "pw"), null)
        return call("POST", "auth/login/", mapOf("email" to email, "password" to "pw"), null).asJsonObject["token"].asString
    }

    companion object {
        /**
         * Shared by all tests in the run and never reset, so every registered email is distinct.
         */
        var counter = 0
        val gson = Gson()
        /**
         * Created once, when the companion is first touched. Its address goes into the system
         * property haven.baseUrl before any test starts the app.
         */
        val server = HavenStubServer().start().also { System.setProperty("haven.baseUrl", it.baseUrl) }
    }
}
