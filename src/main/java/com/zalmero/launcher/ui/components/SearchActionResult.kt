/*
 * Sealed set of search results, where each subclass fixes the title and value text passed to the
 * base class.
 */
package com.zalmero.launcher.ui.components

sealed class SearchActionResult(
    val displayTitle: String,
    val displayValue: String
) {
    class MathResult(
        expression: String,
        result: String
    ) : SearchActionResult("Calculation", result)

    /**
     * The title joins both units, for example "km to mi", and result becomes displayValue.
     */
    class UnitConversion(
        fromUnit: String,
        toUnit: String,
        result: String
    ) : SearchActionResult("$fromUnit to $toUnit", result)

    /**
     * Only this subclass keeps its argument as a property; the display value wraps query in
     * quotes.
     */
    class WebSearch(
        val query: String
    ) : SearchActionResult("Web Search", "Search for \"$query\"")
}
