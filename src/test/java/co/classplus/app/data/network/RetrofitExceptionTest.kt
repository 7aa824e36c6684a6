/*
 * Checks that the data manager turns failed calls into RetrofitException values. A MockWebServer
 * answers first with a 404 carrying a JSON message, then with a 500 whose body is not JSON. Its
 * address reaches the app through the "api.base.url" system property, which is set before the data
 * manager is read. After the server shuts down, a third call must fail as a network error.
 */
package co.classplus.app.data.network

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RetrofitExceptionTest {

    @After
    fun tearDown() {
        // Cleared after each test so that a later test does not point at this test's stopped
        // server.
        System.clearProperty("api.base.url")
    }

    /**
     * Waits up to five seconds for the Single to end and requires exactly one error, cast to
     * RetrofitException; a success or another exception type fails the test here.
     */
    private fun errorOf(single: io.reactivex.Single<*>) =
            single.test().awaitDone(5, TimeUnit.SECONDS).errors().single() as RetrofitException

    @Test
    fun failedCallsReachTheCallerAsRetrofitException() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"message":"Batch not found"}"""))
        server.enqueue(MockResponse().setResponseCode(500).setBody("not json"))
        server.start()
        System.setProperty("api.base.url", server.url("/").toString())
        val dataManager = (RuntimeEnvironment.getApplication() as ClassplusApplication).dataManager

        val notFound = errorOf(dataManager.fetchBatchCodes("tok-tutor-1", "99"))
        assertEquals(RetrofitException.Kind.HTTP, notFound.kind)
        assertEquals(404, notFound.code)
        assertEquals("Batch not found", notFound.message)
        // The server records each request, so the first taken request shows that the token was
        // sent in the x-access-token header.
        assertEquals("tok-tutor-1", server.takeRequest().getHeader("x-access-token"))

        val serverError = errorOf(dataManager.fetchOrgDetails("tok-tutor-1"))
        assertEquals(RetrofitException.Kind.HTTP, serverError.kind)
        assertEquals(500, serverError.code)
        // The body is not JSON, so the message is "Server Error" rather than the raw body text.
        assertEquals("Server Error", serverError.message)

        server.shutdown()
        // The server is already shut down, so the connection itself fails and the kind is NETWORK,
        // with no HTTP code to check.
        val offline = errorOf(dataManager.fetchUserDetails("tok-tutor-1"))
        assertEquals(RetrofitException.Kind.NETWORK, offline.kind)
    }
}
