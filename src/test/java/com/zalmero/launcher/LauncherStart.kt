/*
 * Dumps the launcher's first screen instead of asserting anything. Once the activity has sent a
 * weather request, it walks the unmerged semantics tree and prints each labelled node. It then
 * copies the window into a bitmap and writes it as a PNG. Rule order matters: the ZalmeRo rule
 * runs first, then the host setup, then the activity, so the service URL, the permission and the
 * location fix already exist when the activity first starts.
 */
package com.zalmero.launcher

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.WeatherRepository
import com.zalmero.stub.WeatherServiceStub
import com.zalmero.stub.ZalmeRoRule
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: `mvn -B test -Dtest=LauncherStart` starts LauncherActivity under Robolectric,
 * prints every text and content description on the screen with its bounds, and saves a PNG of
 * the window to target/launcher-start.png. The ZalmeRo app and the weather service are the stand-ins
 * in stubs/; the location is a fix given to Robolectric's location manager.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStart {
    /**
     * Created per test instance and closed in stop, so each run gets its own service and its own
     * request counter.
     */
    private val weatherService = WeatherServiceStub()

    @get:Rule(order = 0)
    val zalmeRo = ZalmeRoRule()

    /** The stand-ins this machine lacks: the weather service, a granted location and a fix. */
    @get:Rule(order = 1)
    val host = Before {
        WeatherRepository.serviceUrl = weatherService.url
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.72; longitude = -9.14; time = System.currentTimeMillis() }
        )
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<LauncherActivity>()

    @After
    fun stop() = weatherService.close()

    @Test
    fun start() {
        // Waits up to 5000 ms for a request. A request seen does not mean the reply is drawn, so a
        // short pause and an idle wait follow before the tree is read.
        rule.waitUntil(5000) { weatherService.requests.get() > 0 }
        Thread.sleep(300)
        rule.waitForIdle()
        println("== LauncherActivity: what is on the screen ==")
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printNode(it, 0) }

        val window = rule.activity.window
        val decor = window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Starts at -1, which is not a PixelCopy result code, so if the callback never runs, no
        // screenshot is written.
        var result = -1
        PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        // The callback is posted to a handler on the main looper, so the looper must be idled
        // before result is read.
        shadowOf(Looper.getMainLooper()).idle()
        if (result == PixelCopy.SUCCESS) {
            val file = File("target/launcher-start.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: ${file.absolutePath}")
        }
    }

    /**
     * Recurses depth-first and indents two spaces per level. A node with neither text nor
     * description prints nothing, but its children are still visited. Bounds are truncated to
     * whole pixels, so a left edge of 12.7 prints as 12.
     */
    private fun printNode(node: SemanticsNode, depth: Int) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val descriptions = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        if (texts != null || descriptions != null) {
            val b = node.boundsInRoot
            println("  ".repeat(depth) + listOfNotNull(texts?.let { "text=\"$it\"" }, descriptions?.let { "desc=\"$it\"" })
                .joinToString(" ") + " [${b.left.toInt()},${b.top.toInt()} - ${b.right.toInt()},${b.bottom.toInt()}]")
        }
        node.children.forEach { printNode(it, depth + 1) }
    }
}
