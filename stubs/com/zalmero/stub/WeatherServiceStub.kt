// Stand-in for the public forecast and air-quality services that WeatherRepository calls, which
// can't be reached here: a small HTTP server on 127.0.0.1 computing its JSON from the query's
// latitude, longitude and temperature unit and from the current date. No answer is canned.
package com.zalmero.stub

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class WeatherServiceStub : AutoCloseable {
    /** Requests answered so far, both services together. */
    val requests = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The address to give WeatherRepository.serviceUrl. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/forecast") { exchange -> answer(exchange) { forecast(it) } }
        server.createContext("/v1/air-quality") { exchange -> answer(exchange) { airQuality(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: com.sun.net.httpserver.HttpExchange, body: (Map<String, String>) -> JSONObject) {
        requests.incrementAndGet()
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val bytes = body(query).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        // Every request gets status 200 and every field below, whatever the query asks for;
        // Open-Meteo returns only the current, hourly and daily variables the query names, and
        // answers a bad query with status 400 and an error reason.
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Celsius at a place and hour of the day: colder away from the equator, warmest at 15:00. */
        fun celsius(latitude: Double, longitude: Double, hour: Int, dayOffset: Int = 0): Double =
            30.0 - abs(latitude) * 0.5 + 3 * sin(Math.toRadians(longitude)) +
                4 * cos((hour - 15) * Math.PI / 12) - dayOffset * 0.5

        /** A WMO weather code chosen by place and day. */
        fun weatherCode(latitude: Double, longitude: Double, dayOffset: Int = 0): Int =
            listOf(0, 1, 2, 3, 45, 61, 71, 95)[abs((latitude * 7 + longitude * 3).roundToInt() + dayOffset) % 8]

        fun temperature(celsius: Double, unit: String?): Double =
            if (unit == "fahrenheit") celsius * 9 / 5 + 32 else celsius

        /** US AQI of a place. */
        fun aqi(latitude: Double, longitude: Double): Int = 20 + abs((latitude * 3 + longitude).roundToInt()) % 150

        private fun forecast(q: Map<String, String>): JSONObject {
            // A missing latitude or longitude throws here instead of producing Open-Meteo's 400
            // error reply.
            val lat = q.getValue("latitude").toDouble()
            val lon = q.getValue("longitude").toDouble()
            val unit = q["temperature_unit"]
            // Dates and hours come from the JVM's own clock and zone, and any timezone parameter
            // is ignored; Open-Meteo uses GMT unless the query names a timezone.
            val now = LocalDateTime.now()
            val today = LocalDate.now()
            // Any day count is accepted here, while Open-Meteo rejects a forecast_days above 16.
            val days = q["forecast_days"]?.toInt() ?: 7
            val hours = 0 until days * 24
            return JSONObject()
                .put("current", JSONObject()
                    .put("temperature_2m", temperature(celsius(lat, lon, now.hour), unit))
                    .put("apparent_temperature", temperature(celsius(lat, lon, now.hour) - 2, unit))
                    .put("relative_humidity_2m", 40 + abs(lon.roundToInt()) % 50)
                    .put("weather_code", weatherCode(lat, lon))
                    .put("wind_speed_10m", abs(lat - lon) % 30)
                    .put("wind_direction_10m", abs(lon.roundToInt() * 7) % 360)
                    .put("wind_gusts_10m", abs(lat - lon) % 30 + 5)
                    .put("pressure_msl", 1000 + abs(lat.roundToInt()) % 30))
                .put("hourly", JSONObject()
                    .put("time", JSONArray(hours.map { today.atStartOfDay().plusHours(it.toLong()).toString() }))
                    .put("temperature_2m", JSONArray(hours.map { temperature(celsius(lat, lon, it % 24, it / 24), unit) }))
                    .put("weather_code", JSONArray(hours.map { weatherCode(lat, lon, it / 24) }))
                    .put("precipitation_probability", JSONArray(hours.map { (it * 13 + abs(lat.roundToInt())) % 100 }))
                    .put("uv_index", JSONArray(hours.map { if (it % 24 in 7..18) 5.0 else 0.0 }))
                    .put("visibility", JSONArray(hours.map { 16000.0 })))
                .put("daily", JSONObject()
                    .put("time", JSONArray((0 until days).map { today.plusDays(it.toLong()).toString() }))
                    .put("temperature_2m_max", JSONArray((0 until days).map { temperature(celsius(lat, lon, 15, it), unit) }))
                    .put("temperature_2m_min", JSONArray((0 until days).map { temperature(celsius(lat, lon, 3, it), unit) }))
                    .put("weather_code", JSONArray((0 until days).map { weatherCode(lat, lon, it) }))
                    .put("precipitation_probability_max", JSONArray((0 until days).map { (it * 17 + abs(lon.roundToInt())) % 100 }))
                    .put("uv_index_max", JSONArray((0 until days).map { 6.0 })))
        }

        private fun airQuality(q: Map<String, String>): JSONObject {
            val lat = q.getValue("latitude").toDouble()
            val lon = q.getValue("longitude").toDouble()
            return JSONObject().put("current", JSONObject()
                .put("us_aqi", aqi(lat, lon))
                .put("pm2_5", aqi(lat, lon) / 4.0)
                .put("pm10", aqi(lat, lon) / 2.0))
        }
    }
}
