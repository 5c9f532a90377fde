/*
 * Runs LauncherActivity against a local WeatherServiceStub. It checks that fetched weather reaches
 * the widget, the glance and the weather view, follows simulated locations, and survives a nearby
 * move, a closed server and a permission denial. Helpers move the device, use reflection to fix
 * the geocoder's answer, and cycle the lifecycle to start fetches. The server's request count
 * tells a new fetch from a cache hit.
 */
package com.zalmero.launcher

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.WeatherRepository
import com.zalmero.launcher.data.WidgetType
import com.zalmero.stub.WeatherServiceStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class WeatherTest {
    private val server = WeatherServiceStub()
    /**
     * One hour after construction; it is both the calendar row's start and the time text the
     * glance test expects.
     */
    private val standup = System.currentTimeMillis() + 3_600_000

    /**
     * Order 0 wraps the activity rule, so the layout, permissions, event and location are in place
     * before LauncherActivity is created.
     */
    @get:Rule(order = 0)
    val setup = Before {
        WeatherRepository.serviceUrl = server.url
        TestApps.saveLayout(listOf(TestApps.widget(WidgetType.WEATHER, 0, 0, 2, 2), TestApps.widget(WidgetType.AT_A_GLANCE, 0, 2, 4, 1)))
        shadowOf(TestApps.context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALENDAR
        )
        // A single 15-minute event (900_000 ms), the next event the glance is expected to show.
        TableProvider.register("com.android.calendar").rows("events", mapOf(
            "_id" to 1L, "title" to "Standup", "dtstart" to standup, "dtend" to standup + 900_000,
            "eventLocation" to null, "displayColor" to 0, "allDay" to 0
        ))
        moveTo(38.72, -9.14)
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LauncherActivity>()

    @After
    fun stopServer() = server.close()

    private fun moveTo(latitude: Double, longitude: Double) {
        val lm = TestApps.context.getSystemService(LocationManager::class.java)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    /** The city the geocoder of the activity's weather repository reports. */
    private fun city(name: String) {
        // The field names weatherRepository, locationProvider and geocoder must match the real
        // fields. setFromLocation makes the shadow geocoder answer lookups with one address whose
        // locality is [name].
        val repository = LauncherActivity::class.java.getDeclaredField("weatherRepository").apply { isAccessible = true }.get(rule.activity)
        val provider = WeatherRepository::class.java.getDeclaredField("locationProvider").apply { isAccessible = true }.get(repository)
        val geocoder = provider.javaClass.getDeclaredField("geocoder").apply { isAccessible = true }.get(provider) as Geocoder
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.US).apply { locality = name }))
    }

    /** Whether the weather shown is the stub's for this place (this hour, or the last if it just turned). */
    private fun showsWeatherOf(latitude: Double, longitude: Double): Boolean {
        val now = LocalDateTime.now()
        // Also checking the hour of 30 seconds ago covers a fetch that straddled the hour: at
        // 14:00:10 the candidates are hours 14 and 13. The comparison uses the stub's Celsius
        // value, converted to Fahrenheit and truncated to Int.
        return listOf(now.hour, now.minusSeconds(30).hour).any { hour ->
            rule.activity.weatherData.temperature ==
                WeatherServiceStub.temperature(WeatherServiceStub.celsius(latitude, longitude, hour), "fahrenheit").toInt()
        }
    }

    private fun refresh(until: () -> Boolean) {
        // Dropping to STARTED pauses the activity and going back to RESUMED resumes it; these
        // tests use that resume to start a fetch. The wait then polls [until] for up to 5 s.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(5000, until)
    }

    /** Waits for the fetches of the start (create and resume) to finish. */
    private fun settle() {
        rule.waitUntil(5000) { showsWeatherOf(38.72, -9.14) }
        // The first poll only records the count. A later poll passes once the count matches the
        // value read 200 ms earlier and is even.
        var last = -1
        rule.waitUntil(5000) {
            val now = server.requests.get()
            // Each fetch asks both services; the count holds still once both fetches are done.
            (now == last && now % 2 == 0).also { last = now; Thread.sleep(200) }
        }
    }

    /** Moves to a place the geocoder names [name] and waits for its weather. */
    private fun fetchAt(latitude: Double, longitude: Double, name: String) {
        // The geocoder's answer is set before the move, so the fetch started by the resume already
        // sees [name].
        city(name)
        moveTo(latitude, longitude)
        refresh { rule.activity.weatherData.location == name }
    }

    @Test
    fun weatherFromStubShowsInWidgetAndButtonPerLocation() {
        settle()
        fetchAt(38.9, -9.14, "Lisbon")
        assertTrue(showsWeatherOf(38.9, -9.14))
        rule.onNodeWithText("Lisbon").assertExists()
        rule.onNodeWithText(" ${rule.activity.weatherData.temperature}°").assertExists()

        fetchAt(59.91, 10.75, "Oslo")
        assertTrue(showsWeatherOf(59.91, 10.75))
        assertEquals(WeatherServiceStub.aqi(59.91, 10.75), rule.activity.weatherData.airQuality!!.usAqi)
    }

    @Test
    fun glanceShowsFetchedWeatherAndNextEvent() {
        settle()
        val weather = rule.activity.weatherData
        // Shown by both the weather widget and the glance
        assertEquals(2, rule.onAllNodesWithText("${weather.temperature}°").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText(weather.condition).fetchSemanticsNodes().size)
        rule.onNodeWithText("Standup").assertExists()
        rule.onNodeWithText(SimpleDateFormat("EEE HH:mm", Locale.getDefault()).format(Date(standup))).assertExists()
    }

    @Test
    fun weatherViewListsSevenDays() {
        settle()
        rule.onNodeWithContentDescription("Weather").performClick()
        // Each day row has a "° / " text, so seven matches mean seven days; closing must remove
        // the "7 DAYS" heading.
        assertEquals(7, rule.onAllNodesWithText("° / ", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("Today", substring = true).assertExists()
        rule.onNodeWithContentDescription("Close weather").performClick()
        rule.onNodeWithText("7 DAYS").assertDoesNotExist()
    }

    @Test
    fun nearbyFetchUsesCacheAndServerDownKeepsData() {
        settle()
        val requests = server.requests.get()
        // A move of about 0.03° must send no new request. refresh { true } returns at once, so the
        // sleep and idle wait give any fetch time to happen.
        moveTo(38.75, -9.12)
        refresh { true }
        Thread.sleep(300)
        rule.waitForIdle()
        assertEquals(requests, server.requests.get())

        val before = rule.activity.weatherData
        // With the server closed, a far move must leave weatherData equal to what it was.
        server.close()
        moveTo(48.85, 2.35)
        refresh { true }
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals(before, rule.activity.weatherData)
    }

    @Test
    fun withoutPermissionTheRequestIsMadeAndAGrantFetches() {
        settle()
        val requests = server.requests.get()
        val app = shadowOf(rule.activity.application)
        // After denying location and recreating, there must be no fetch, and ACCESS_FINE_LOCATION
        // must be requested.
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        moveTo(-33.87, 151.21)
        rule.activityRule.scenario.recreate()
        Thread.sleep(300)
        rule.waitForIdle()
        assertEquals(requests, server.requests.get())
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Results pair with requestedPermissions by position, with -1 PERMISSION_DENIED and 0
        // PERMISSION_GRANTED. This expects fine to be listed first and coarse second; coarse alone
        // must still lead to a fetch at the new place.
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, 0))
        rule.waitUntil(5000) { showsWeatherOf(-33.87, 151.21) }
        assertTrue(server.requests.get() > requests)
    }
}
