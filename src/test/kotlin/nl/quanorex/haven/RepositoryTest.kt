/*
 * Calls HavenRepository directly: it registers and logs in, creates an asset, checks that the
 * listing gives that asset the owner role, then registers the same email again.
 */
package nl.quanorex.haven

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HavenRepository against the backend stand-in, without the screens. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @Test
    fun registerCreateListAndRefuseADuplicate() = runBlocking {
        // Reading HavenTest.server runs its companion initializer. That starts the server and sets
        // haven.baseUrl, so it must happen before any request.
        HavenTest.server // starts the stand-in
        val repository = HavenRepository(TokenStore(ApplicationProvider.getApplicationContext()))
        repository.registerAndLogin("repo@haven.test", "Repo", "pw").getOrThrow()
        val asset = repository.createAsset("Yacht", "boat", "").getOrThrow()
        assertEquals("owner", repository.getAssets().getOrThrow().single { it.id == asset.id }.role)
        val duplicate = repository.registerAndLogin("repo@haven.test", "Repo", "pw").exceptionOrNull()
        // The second registration gets a 400, and the failure's message is the server's detail
        // text.
        assertEquals("Email already registered", duplicate?.message)
    }
}
