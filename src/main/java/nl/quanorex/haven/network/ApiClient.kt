/*
 * Builds one shared ApiService over an OkHttp client whose interceptors attach the current bearer
 * token and turn I/O failures into NetworkUnavailableException. The token is mutable state, set
 * through setToken or initFromStore and read on each request, so every later call uses whichever
 * token was set last. A 401 on a request that carried a token is signalled on sessionExpired for
 * observers to act on.
 */
package nl.quanorex.haven.network

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import nl.quanorex.haven.BuildConfig
import nl.quanorex.haven.data.TokenStore

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // The system property "haven.baseUrl" points the app at another backend (the stand-in in stubs/).
    val BASE_URL: String = System.getProperty("haven.baseUrl") ?: BuildConfig.BASE_URL

    private var authToken: String? = null

    /**
     * With extraBufferCapacity 1, tryEmit from the interceptor never suspends; while one signal
     * waits for a slow collector, further emits are dropped rather than queued.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        // The token is read once, so the header and the 401 check below use the same value even if
        // setToken runs mid-request.
        val token = authToken
        val request = if (token != null) {
            original.newBuilder().header("Authorization", "Bearer $token").build()
        } else original
        val response = chain.proceed(request)
        // Only a 401 on a request sent with a token counts as expiry; while no token is set, a 401
        // emits nothing.
        if (response.code == 401 && token != null) {
            _sessionExpired.tryEmit(Unit)
        }
        response
    }

    private val networkErrorInterceptor = Interceptor { chain ->
        try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            // Callers can catch one type for connectivity failures; only the message is carried
            // over, not the IOException as cause.
            throw NetworkUnavailableException(e.message ?: "Network unavailable")
        }
    }

    /**
     * Application interceptors run in the order added, so networkErrorInterceptor wraps the auth
     * step and the logger and catches I/O errors raised by either.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(networkErrorInterceptor)
        .addInterceptor(authInterceptor)
        .apply {
            if (BuildConfig.DEBUG) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BASIC
                })
            }
        }
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    val api: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * Takes effect on the next request; null stops the Authorization header from being sent.
     */
    fun setToken(token: String?) {
        authToken = token
    }

    suspend fun initFromStore(tokenStore: TokenStore) {
        setToken(tokenStore.getToken())
    }
}
