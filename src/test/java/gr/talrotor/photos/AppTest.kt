/*
 * Shared base for the Robolectric UI tests. It provides a compose rule that attaches to whichever
 * activity a test launches. Its helpers find, scroll to and tap text, create readable or missing
 * photo files, place an order directly, and pump the main looper until a condition holds. startApp
 * must run before launch. stopApp closes the backend and drops the Firebase instances so that each
 * test starts fresh.
 */
package gr.talrotor.photos

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import gr.talrotor.photos.stubs.OrdersBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each test starts as Android starts the app: the manifest's providers first (WorkManager on a
 * synchronous executor, so scheduled work runs only when a test drives it), then MainActivity,
 * with the orders backend's replacement from stubs/ running where ORDERS_API points.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    /**
     * An empty rule owns no activity, so tests can pass their own intents to launch and can
     * relaunch.
     */
    @get:Rule val compose = createEmptyComposeRule()
    val context: Application = ApplicationProvider.getApplicationContext()
    lateinit var backend: OrdersBackend

    @Before fun startApp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // Lets the app post notifications, which PushAndChecksTest then reads from the
        // notification manager.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A fresh backend for each test, closed in stopApp.
        backend = OrdersBackend()
    }

    @After fun stopApp() {
        backend.close()
        FirebaseApp.clearInstancesForTest()
    }

    fun launch(intent: Intent = Intent(context, MainActivity::class.java)): ActivityScenario<MainActivity> = ActivityScenario.launch(intent)

    fun text(value: String) = compose.onNodeWithText(value)

    /** Scrolls the screen's list to the text. */
    fun scrollTo(value: String): SemanticsNodeInteraction {
        // Expects exactly one scrollable node on screen, and fails if no node in the list has the
        // text.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(value))
        return text(value)
    }

    fun tap(value: String) {
        scrollTo(value).performClick()
    }

    /**
     * onActivity runs its block on the main thread before returning, so activity is set by the
     * time it is read.
     */
    fun <T : Activity> ActivityScenario<T>.activity(): T {
        var activity: T? = null
        onActivity { activity = it }
        return activity!!
    }

    /** A photo the app may read, as the picker hands it on. */
    fun photo(name: String, readable: Boolean = true): Uri = File(context.cacheDir, "$name.jpg").let { file ->
        if (readable) file.writeText("jpeg $name")
        // An unreadable photo is a URI with no file behind it. The persisted read permission is
        // taken either way, as a picker grant would be.
        Uri.fromFile(file).also { context.contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    }

    /** An order sent as the print screen sends it; returns its id. */
    fun placeOrder(vararg photos: Uri): String = runBlocking {
        // Calls the same submitOrder as the print screen, with "pickup" and blank remaining
        // fields, and blocks until the order's id comes back.
        submitOrder(context, "Νίκος Α.", "6912345678", photos.map { PrintPhoto(it) }, "pickup", "", "", "") {}
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up after ten seconds. Each round idles the main looper, lets Compose settle, and
        // sleeps 20ms so background threads can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle(); Thread.sleep(20)
        }
    }
}
