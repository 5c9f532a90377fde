/*
 * Supplies the launcher's weather widgets with one WeatherData snapshot for a pair of coordinates.
 * A shared-preferences entry answers the request when it is under thirty minutes old and within
 * 0.1 degrees of the requested point. Otherwise it requests the forecast over HTTP on the IO
 * dispatcher, adds air quality and a city name, and parses the JSON into current readings plus
 * daily and hourly lists. It then writes that result back as hand-built JSON, so the keys written
 * by weatherDataToJson and read by parseJsonToWeatherData must stay in step. If the fetch throws,
 * the last stored result is used whatever its age or place, and fixed default values are used when
 * even that is absent or unreadable.
 */
package com.zalmero.launcher.data

import android.content.Context
import android.content.SharedPreferences

import com.zalmero.launcher.ui.components.widgets.AirQualityData
import com.zalmero.launcher.ui.components.widgets.DailyForecast
import com.zalmero.launcher.ui.components.widgets.HourlyForecast
import com.zalmero.launcher.ui.components.widgets.WeatherData

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository for fetching weather data from the Open-Meteo API.
 * 
 * Provides:
 * - Full weather stats (wind, UV, visibility, pressure)
 * - Air quality from Open-Meteo Air Quality API
 * - City name for the coordinates via LocationProvider
 * - Caching of the last result in shared preferences
 */
class WeatherRepository(context: Context) {
    
    /**
     * Preference keys are shared by cacheWeather, which writes them, and by getCachedWeather and
     * getStaleCache, which read them. Renaming one side only makes every read fall back to its
     * default, which for the data key means a cache miss.
     */
    companion object {
        /**
         * 1,800,000 ms is 30 minutes, so a result stored at 12:00 is served until just before
         * 12:30, after which getWeather fetches again.
         */
        private const val CACHE_DURATION_MS = 1800000L
        private const val KEY_CACHED_DATA = "cached_weather_data"
        private const val KEY_CACHE_LAT = "cache_lat"
        private const val KEY_CACHE_LON = "cache_lon"
        private const val KEY_CACHE_TIME = "cache_timestamp"

        /**
         * Where the forecast and air-quality services answer. Null means their public addresses;
         * a run points it at another host (system property zalmero.weather.url, or set here).
         */
        var serviceUrl: String? = System.getProperty("zalmero.weather.url")
    }
    
    /**
     * The private preferences file holds a single cached result for the most recent coordinates
     * only, so alternating between two distant places refetches each time.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE)
    /**
     * Used only inside fetchWeatherFromApi, to turn the coordinates into the location string
     * stored in WeatherData.
     */
    private val locationProvider: LocationProvider = LocationProvider(context)
    
    /**
     * Get weather for the given coordinates
     * Uses cache if available and fresh
     */
    suspend fun getWeather(latitude: Double, longitude: Double): WeatherData {
        // Check cache first
        val cached = getCachedWeather(latitude, longitude)
        // A fresh, nearby and parseable cache entry ends the call here with no network traffic.
        if (cached != null) {
            return cached
        }
        
        // Exceptions from the forecast request, the city lookup or parsing (for example a missing
        // "current" object) land in the catch below, and the cache is left untouched.
        return try {
            val weatherData = fetchWeatherFromApi(latitude, longitude)
            // Only a fully parsed result reaches the cache, so a failed fetch never overwrites the
            // previous good entry.
            cacheWeather(weatherData, latitude, longitude)
            weatherData
        } catch (e: Exception) {
            // Return cached data even if stale
            getStaleCache() ?: getDefaultWeatherData()
        }
    }
    
    /**
     * Returns null unless three things hold: the stored JSON exists and parses, it is younger than
     * CACHE_DURATION_MS, and both coordinates are within 0.1 degrees.
     */
    private fun getCachedWeather(latitude: Double, longitude: Double): WeatherData? {
        val cachedJson = prefs.getString(KEY_CACHED_DATA, null)
        val cachedTime = prefs.getLong(KEY_CACHE_TIME, 0L)
        // Coordinates are stored as Float and come back rounded to float precision; the 0.1 degree
        // tolerance is far wider than that rounding.
        val cachedLat = prefs.getFloat(KEY_CACHE_LAT, 0f).toDouble()
        val cachedLon = prefs.getFloat(KEY_CACHE_LON, 0f).toDouble()
        
        val currentTime = System.currentTimeMillis()
        // With no stored timestamp, cachedTime is 0, so the difference is the whole epoch time and
        // the entry counts as stale.
        val isFresh = currentTime - cachedTime < CACHE_DURATION_MS
        // Example: cached 40.71, -74.00 against requested 40.75, -74.05 differs by 0.04 and 0.05,
        // so it matches. A request at 40.85 differs by 0.14 and misses.
        val isSameLocation = kotlin.math.abs(cachedLat - latitude) < 0.1 &&
                             kotlin.math.abs(cachedLon - longitude) < 0.1
        
        return if (isFresh && isSameLocation) {
            parseJsonToWeatherData(cachedJson)
        } else {
            null
        }
    }
    
    /**
     * Ignores timestamp and coordinates entirely. It is used only as the fallback after a failed
     * fetch, so it can return a result for a different place.
     */
    private fun getStaleCache(): WeatherData? {
        val cachedJson = prefs.getString(KEY_CACHED_DATA, null)
        return parseJsonToWeatherData(cachedJson)
    }
    
    private fun cacheWeather(data: WeatherData, latitude: Double, longitude: Double) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read through the same prefs sees the new entry.
        prefs.edit()
            .putString(KEY_CACHED_DATA, weatherDataToJson(data))
            .putLong(KEY_CACHE_TIME, System.currentTimeMillis())
            .putFloat(KEY_CACHE_LAT, latitude.toFloat())
            .putFloat(KEY_CACHE_LON, longitude.toFloat())
            .apply()
    }
    
    /**
     * Runs the forecast request, the air-quality request and the city lookup one after another on
     * the IO dispatcher, so their times add up. A failing air-quality request only yields null,
     * while a failing forecast request or parse throws back to getWeather.
     */
    private suspend fun fetchWeatherFromApi(latitude: Double, longitude: Double): WeatherData {
        return withContext(Dispatchers.IO) {
            // API call with current, hourly and daily weather parameters
            val urlString = "${serviceUrl ?: "https://api.open-meteo.com"}/v1/forecast?" +
                "latitude=$latitude&" +
                "longitude=$longitude&" +
                "current=temperature_2m,relative_humidity_2m,weather_code,apparent_temperature,wind_speed_10m,wind_direction_10m,wind_gusts_10m,pressure_msl&" +
                "hourly=temperature_2m,weather_code,precipitation_probability,uv_index,visibility&" +
                "daily=temperature_2m_max,temperature_2m_min,weather_code,precipitation_probability_max,uv_index_max&" +
                "temperature_unit=fahrenheit&" +
                "wind_speed_unit=mph&" +
                "timezone=auto&" +
                "forecast_days=7"
                
            // The 10000 ms connect and read timeouts bound the connection phase and each blocking
            // read separately, not the whole download.
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 10000
                readTimeout = 10000
            }
            
            val jsonResponse = try {
                // inputStream throws for an error status such as 404 or 500, which propagates to
                // getWeather's fallback; the finally block disconnects either way.
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            
            // Fetch air quality
            val airQuality = fetchAirQuality(latitude, longitude)
            
            // Resolve the city name for the coordinates
            val cityName = locationProvider.getCityName(latitude, longitude)
            
            // Parsing also runs inside the IO context, so the caller's dispatcher does no JSON
            // work.
            parseApiResponse(jsonResponse, cityName, airQuality)
        }
    }
    
    /**
     * Fetch air quality data from Open-Meteo Air Quality API
     */
    private suspend fun fetchAirQuality(latitude: Double, longitude: Double): AirQualityData? {
        // Every failure here, whether connection, error status or a missing "current" object,
        // becomes null, so weather still loads without air quality.
        return try {
            // When serviceUrl is set, this request goes to the same host as the forecast and is
            // told apart only by the /v1/air-quality path.
            val urlString = "${serviceUrl ?: "https://air-quality-api.open-meteo.com"}/v1/air-quality?" +
                "latitude=$latitude&" +
                "longitude=$longitude&" +
                "current=us_aqi,pm10,pm2_5"
                
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                // These 5000 ms timeouts, shorter than the forecast's 10000 ms, limit how long an
                // unreachable air-quality service can hold up the whole fetch.
                connectTimeout = 5000
                readTimeout = 5000
            }
            
            try {
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                
                val json = JSONObject(response)
                val current = json.getJSONObject("current")
                
                // Missing fields become 0 or 0.0, so a reading of 0 can mean either clean air or
                // an absent value.
                AirQualityData(
                    usAqi = current.optInt("us_aqi", 0),
                    pm25 = current.optDouble("pm2_5", 0.0),
                    pm10 = current.optDouble("pm10", 0.0)
                )
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null // Air quality is optional
        }
    }
    
    /**
     * Parse Open-Meteo API JSON response to WeatherData with full stats
     */
    private fun parseApiResponse(jsonString: String, cityName: String, airQuality: AirQualityData?): WeatherData {
        // getJSONObject, getDouble and getInt throw JSONException when a key is missing, which
        // sends getWeather to its fallback. The opt calls supply the defaults shown instead.
        val json = JSONObject(jsonString)
        val current = json.getJSONObject("current")
        
        // toInt() truncates toward zero rather than rounding, so 71.9 becomes 71 and -3.7 becomes
        // -3.
        val temperature = current.getDouble("temperature_2m").toInt()
        // Without apparent_temperature, the feels-like value equals the truncated temperature.
        val feelsLike = current.optDouble("apparent_temperature", temperature.toDouble()).toInt()
        val humidity = current.getInt("relative_humidity_2m")
        val weatherCode = current.getInt("weather_code")
        val windSpeed = current.optDouble("wind_speed_10m", 0.0).toInt()
        val windDirection = current.optInt("wind_direction_10m", 0)
        val windGusts = current.optDouble("wind_gusts_10m", 0.0).toInt()
        val pressure = current.optDouble("pressure_msl", 1013.0).toInt()
        
        // Parse daily forecast
        val daily = json.getJSONObject("daily")
        val maxTemps = daily.getJSONArray("temperature_2m_max")
        val minTemps = daily.getJSONArray("temperature_2m_min")
        val dailyCodes = daily.getJSONArray("weather_code")
        val dailyTimes = daily.getJSONArray("time")
        val dailyPrecipProbs = daily.optJSONArray("precipitation_probability_max")
        val dailyUvMax = daily.optJSONArray("uv_index_max")
        
        // Today's high and low come from index 0 of the daily arrays, which throws when those
        // arrays are empty.
        val high = maxTemps.getDouble(0).toInt()
        val low = minTemps.getDouble(0).toInt()
        
        val dailyForecast = mutableListOf<DailyForecast>()
        // EEE gives the locale's short day name, for example Mon in English. The second format
        // parses the yyyy-MM-dd strings of the daily time array.
        val dateFormat = SimpleDateFormat("EEE", Locale.getDefault())
        val inputDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // At most seven days are kept. A shorter time array shortens the list, but max, min or
        // code arrays shorter than the time array make getDouble or getInt throw.
        for (i in 0 until minOf(7, dailyTimes.length())) {
            val dateString = dailyTimes.getString(i)
            
            // The date is parsed before the i == 0 check, so an unparseable first date gives "Day
            // 0" rather than "Today".
            val dayName = try {
                val date = inputDateFormat.parse(dateString)
                if (i == 0) "Today" else dateFormat.format(date)
            } catch (e: Exception) {
                "Day $i"
            }
            
            val dayHigh = maxTemps.getDouble(i).toInt()
            val dayLow = minTemps.getDouble(i).toInt()
            val dayIcon = wmoCodeToEmoji(dailyCodes.getInt(i))
            // A missing precipitation array or entry yields 0 for that day.
            val dayPrecipProb = dailyPrecipProbs?.optInt(i, 0) ?: 0
            
            dailyForecast.add(DailyForecast(dayName, dayHigh, dayLow, dayIcon, dayPrecipProb))
        }
        
        // Parse hourly forecast
        val hourly = json.getJSONObject("hourly")
        val hourlyTemps = hourly.getJSONArray("temperature_2m")
        val hourlyCodes = hourly.getJSONArray("weather_code")
        val hourlyTimes = hourly.getJSONArray("time")
        val hourlyPrecipProbs = hourly.optJSONArray("precipitation_probability")
        val hourlyUvIndex = hourly.optJSONArray("uv_index")
        val hourlyVisibility = hourly.optJSONArray("visibility")
        
        // The device clock's hour is used directly as an index into the hourly arrays. This relies
        // on index 0 being midnight of the first forecast day, with one entry per hour.
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        
        val hourlyForecast = mutableListOf<HourlyForecast>()
        
        // Get UV index and visibility from current hour data
        val uvIndex = hourlyUvIndex?.optDouble(currentHour, 0.0)?.toInt() 
            ?: dailyUvMax?.optDouble(0, 0.0)?.toInt() ?: 0
        // Visibility arrives in metres, is divided by 1609.34 metres per mile and then truncated.
        // For example, 20000 m gives 12.43, stored as 12 miles, and the 16000 m default gives
        // 9.94, stored as 9. Without the array the value is 10.
        val visibility = if (hourlyVisibility != null) {
            (hourlyVisibility.optDouble(currentHour, 16000.0) / 1609.34).toInt() // Convert to miles
        } else {
            10
        }
        // The top-level precipitation probability is the current hour's value, not the day's
        // maximum.
        val todayPrecipProb = hourlyPrecipProbs?.optInt(currentHour, 0) ?: 0
        
        // Parse the next 6 hours of the forecast
        val totalHours = minOf(currentHour + 6, hourlyTemps.length())
        
        // When currentHour is not below totalHours, the loop never runs and the hourly list is
        // empty.
        for (i in currentHour until totalHours) {
            val temp = hourlyTemps.getDouble(i).toInt()
            val code = hourlyCodes.getInt(i)
            val timeStr = hourlyTimes.getString(i)
            val precipProb = hourlyPrecipProbs?.optInt(i, 0) ?: 0
            
            val hourLabel = if (i == currentHour) {
                "Now"
            } else {
                // Example: a time ending "T15:00" gives hour 15, PM and display 3, so the label is
                // "3PM". Hour 0 gives "12AM" and hour 12 gives "12PM".
                val hour = timeStr.substringAfter("T").substringBefore(":").toInt()
                val amPm = if (hour < 12) "AM" else "PM"
                val displayHour = when {
                    hour == 0 -> 12
                    hour > 12 -> hour - 12
                    else -> hour
                }
                "$displayHour$amPm"
            }
            
            val hourIcon = wmoCodeToEmoji(code)
            hourlyForecast.add(HourlyForecast(hourLabel, temp, hourIcon, precipProb))
        }
        
        // Map WMO weather code to condition
        val condition = wmoCodeToCondition(weatherCode)
        val icon = wmoCodeToEmoji(weatherCode)
        
        return WeatherData(
            temperature = temperature,
            feelsLike = feelsLike,
            condition = condition,
            icon = icon,
            high = high,
            low = low,
            humidity = humidity,
            location = cityName,
            windSpeed = windSpeed,
            windDirection = windDirection,
            windGusts = windGusts,
            uvIndex = uvIndex,
            visibility = visibility,
            pressure = pressure,
            precipProbability = todayPrecipProb,
            hourlyForecast = hourlyForecast,
            dailyForecast = dailyForecast,
            airQuality = airQuality
        )
    }
    
    /**
     * Several code groups share one icon. Any code not listed, including values between the listed
     * groups, takes the else branch.
     */
    private fun wmoCodeToEmoji(code: Int): String {
        return when (code) {
            0 -> "\u2600\ufe0f"          // Clear sky
            1, 2, 3 -> "\u26c5"     // Partly cloudy
            45, 48 -> "\ud83c\udf2b\ufe0f"    // Fog
            51, 53, 55 -> "\ud83c\udf27\ufe0f" // Drizzle
            56, 57 -> "\ud83c\udf27\ufe0f"    // Freezing drizzle
            61, 63, 65 -> "\ud83c\udf27\ufe0f" // Rain
            66, 67 -> "\ud83c\udf27\ufe0f"    // Freezing rain
            71, 73, 75 -> "\u2744\ufe0f" // Snow
            77 -> "\u2744\ufe0f"        // Snow grains
            80, 81, 82 -> "\ud83c\udf27\ufe0f" // Rain showers
            85, 86 -> "\ud83c\udf28\ufe0f"    // Snow showers
            95, 96, 99 -> "\u26c8\ufe0f" // Thunderstorm
            else -> "\u2601\ufe0f"       // Cloudy/unknown
        }
    }
    
    /**
     * Unlike wmoCodeToEmoji, this gives codes 1, 2 and 3 separate labels. Unlisted codes become
     * "Cloudy".
     */
    private fun wmoCodeToCondition(code: Int): String {
        return when (code) {
            0 -> "Clear"
            1 -> "Mostly Clear"
            2 -> "Partly Cloudy"
            3 -> "Overcast"
            45, 48 -> "Foggy"
            51, 53, 55 -> "Drizzle"
            56, 57 -> "Freezing Drizzle"
            61, 63, 65 -> "Rain"
            66, 67 -> "Freezing Rain"
            71, 73, 75 -> "Snow"
            77 -> "Snow Grains"
            80, 81, 82 -> "Rain Showers"
            85, 86 -> "Snow Showers"
            95, 96, 99 -> "Thunderstorm"
            else -> "Cloudy"
        }
    }
    
    /**
     * Builds the cache entry with string templates, so each key written here must match the key
     * parseJsonToWeatherData reads, or that field falls back to a default or fails the parse.
     */
    private fun weatherDataToJson(data: WeatherData): String {
        val hourlyJson = data.hourlyForecast.joinToString(",") {
            """{"hour":"${it.hour}","temp":${it.temp},"icon":"${it.icon}","precipProbability":${it.precipProbability}}"""
        }
        val dailyJson = data.dailyForecast.joinToString(",") {
            """{"day":"${it.day}","high":${it.high},"low":${it.low},"icon":"${it.icon}","precipProbability":${it.precipProbability}}"""
        }
        
        // A null airQuality is written as the JSON literal null, which the reader detects with
        // isNull.
        val airQualityJson = data.airQuality?.let {
            """{"usAqi":${it.usAqi},"pm25":${it.pm25},"pm10":${it.pm10}}"""
        } ?: "null"
        
        // trimIndent only strips the common leading whitespace of the layout, and JSON parsing
        // ignores the remaining line breaks.
        return """{
            "temperature":${data.temperature},
            "feelsLike":${data.feelsLike},
            "condition":"${data.condition}",
            "icon":"${data.icon}",
            "high":${data.high},
            "low":${data.low},
            "humidity":${data.humidity},
            "location":"${data.location}",
            "windSpeed":${data.windSpeed},
            "windDirection":${data.windDirection},
            "windGusts":${data.windGusts},
            "uvIndex":${data.uvIndex},
            "visibility":${data.visibility},
            "pressure":${data.pressure},
            "precipProbability":${data.precipProbability},
            "hourlyForecast":[$hourlyJson],
            "dailyForecast":[$dailyJson],
            "airQuality":$airQualityJson
        }""".trimIndent()
    }
    
    /**
     * Returns null for a null string or on any parse exception, so a corrupt entry counts as no
     * cache. getCachedWeather then reports a miss and getStaleCache leads to the default data.
     */
    private fun parseJsonToWeatherData(jsonString: String?): WeatherData? {
        if (jsonString == null) return null
        return try {
            val json = JSONObject(jsonString)
            
            // Missing forecast arrays become empty lists rather than parse failures.
            val hourlyArray = json.optJSONArray("hourlyForecast") ?: JSONArray()
            val hourlyForecast = mutableListOf<HourlyForecast>()
            for (i in 0 until hourlyArray.length()) {
                val obj = hourlyArray.getJSONObject(i)
                hourlyForecast.add(HourlyForecast(
                    hour = obj.getString("hour"),
                    temp = obj.getInt("temp"),
                    icon = obj.getString("icon"),
                    precipProbability = obj.optInt("precipProbability", 0)
                ))
            }
            
            val dailyArray = json.optJSONArray("dailyForecast") ?: JSONArray()
            val dailyForecast = mutableListOf<DailyForecast>()
            for (i in 0 until dailyArray.length()) {
                val obj = dailyArray.getJSONObject(i)
                dailyForecast.add(DailyForecast(
                    day = obj.getString("day"),
                    high = obj.getInt("high"),
                    low = obj.getInt("low"),
                    icon = obj.getString("icon"),
                    precipProbability = obj.optInt("precipProbability", 0)
                ))
            }
            
            // Checking has and isNull together treats both an absent key and an explicit null as
            // no air quality.
            val airQuality = if (json.has("airQuality") && !json.isNull("airQuality")) {
                val aqJson = json.getJSONObject("airQuality")
                AirQualityData(
                    usAqi = aqJson.getInt("usAqi"),
                    pm25 = aqJson.getDouble("pm25"),
                    pm10 = aqJson.getDouble("pm10")
                )
            } else null
            
            // temperature, condition, icon, high, low, humidity and location are required, and a
            // missing one turns the whole entry into null. The other fields use the same defaults
            // as parseApiResponse.
            WeatherData(
                temperature = json.getInt("temperature"),
                feelsLike = json.optInt("feelsLike", json.getInt("temperature")),
                condition = json.getString("condition"),
                icon = json.getString("icon"),
                high = json.getInt("high"),
                low = json.getInt("low"),
                humidity = json.getInt("humidity"),
                location = json.getString("location"),
                windSpeed = json.optInt("windSpeed", 0),
                windDirection = json.optInt("windDirection", 0),
                windGusts = json.optInt("windGusts", 0),
                uvIndex = json.optInt("uvIndex", 0),
                visibility = json.optInt("visibility", 10),
                pressure = json.optInt("pressure", 1013),
                precipProbability = json.optInt("precipProbability", 0),
                hourlyForecast = hourlyForecast,
                dailyForecast = dailyForecast,
                airQuality = airQuality
            )
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Fixed values returned when neither the fetch nor the cache yields a result. Their empty
     * forecast lists and "Local" location are what set them apart from fetched data.
     */
    private fun getDefaultWeatherData(): WeatherData {
        return WeatherData(
            temperature = 72,
            feelsLike = 72,
            condition = "Sunny",
            icon = "\u2600\ufe0f",
            high = 78,
            low = 65,
            humidity = 45,
            location = "Local",
            windSpeed = 5,
            windDirection = 180,
            windGusts = 10,
            uvIndex = 3,
            visibility = 10,
            pressure = 1013,
            precipProbability = 0,
            hourlyForecast = emptyList(),
            dailyForecast = emptyList(),
            airQuality = null
        )
    }
}
