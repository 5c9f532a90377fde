/*
 * Renders a launcher search field that passes typed text to the caller and also inspects it,
 * showing a tappable result card for a web search, a unit conversion or an arithmetic result.
 * EnhancedSearchBar holds the query only through its parameters. On each change, a LaunchedEffect
 * runs parseSearchAction, which tries a '?' web prefix first, then the regex unit patterns through
 * convertUnit and normalizeUnitName, then a recursive-descent evaluator. The evaluator functions
 * pass along a string and an index, and each returns its value paired with the next unread index,
 * so each level resumes where the level below stopped. SearchActionResultDisplay draws the parsed
 * result, and web searches open in a browser through an ACTION_VIEW intent.
 */
package com.zalmero.launcher.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.R
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/**
 * Enhanced search bar supporting:
 * - App search (default)
 * - Web search via ? prefix
 * - Unit conversions (e.g., "5 km to mi")
 * - Math calculations
 * 
 * Features:
 * - Real-time input processing
 * - Formatted results display
 * - Autofocus on explicit launcher invocation
 * - Programmatic keyboard management
 */
@Composable
fun EnhancedSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search apps...",
    autoOpenKeyboard: Boolean = false,
    enableSearchActions: Boolean = true
) {
    val colors = LocalLauncherColors.current
    val context = LocalContext.current
    val shape = RoundedCornerShape(8.dp)
    // Remembered so the same requester survives recomposition and stays attached to the text field
    // through the focusRequester modifier below.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Local derived state holding the card currently shown, or null when there is none; it is
    // recomputed from query and never set by the caller.
    var actionResult by remember { mutableStateOf<SearchActionResult?>(null) }
    
    // Auto-focus on launcher invocation
    LaunchedEffect(autoOpenKeyboard) {
        // Keyed on autoOpenKeyboard, so focus is requested when the composable enters with true or
        // when the flag flips to true, not on every recomposition.
        if (autoOpenKeyboard) {
            focusRequester.requestFocus()
        }
    }
    
    // Process search actions when query changes
    LaunchedEffect(query, enableSearchActions) {
        // Restarts on every keystroke and cancels the previous run; a blank query or disabled
        // actions clear the card. Example: typing '12*3' leaves actionResult as a MathResult
        // showing '= 36'.
        actionResult = if (enableSearchActions && query.isNotBlank()) {
            parseSearchAction(query)
        } else {
            null
        }
    }
    
    Column(modifier = modifier) {
        // Search input field
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .background(colors.dataBar, shape)
                .border(1.dp, colors.gridBorder, shape)
                .padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.ic_search),
                    contentDescription = "Search",
                    modifier = Modifier
                        .size(18.dp)
                        .padding(end = 8.dp),
                    tint = colors.textSecondary
                )
                
                // weight(1f) lets the field take the width left over after the icons, which keeps
                // the clear button at the right edge.
                Box(modifier = Modifier.weight(1f)) {
                    BasicTextField(
                        value = query,
                        onValueChange = onQueryChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        textStyle = TextStyle(
                            color = colors.textPrimary,
                            fontSize = 14.sp,
                            fontFamily = FontFamily.Monospace
                        ),
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Search
                        ),
                        keyboardActions = KeyboardActions(
                            onSearch = {
                                // Handle web search when user presses enter
                                if (query.startsWith("?") && query.length > 1) {
                                    // A search is launched only when the query starts with '?' and
                                    // has at least one more character. The rest is trimmed and
                                    // URL-encoded, so '?red fox' becomes q=red%20fox.
                                    val searchQuery = query.substring(1).trim()
                                    val searchIntent = Intent(Intent.ACTION_VIEW).apply {
                                        data = Uri.parse("https://www.google.com/search?q=${Uri.encode(searchQuery)}")
                                        // NEW_TASK lets the start succeed even when LocalContext
                                        // is not an Activity context.
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                    context.startActivity(searchIntent)
                                    // Clearing the query after launch also clears actionResult,
                                    // through the query-keyed effect above.
                                    onQueryChange("")
                                }
                                focusManager.clearFocus()
                            }
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(colors.accent)
                    )
                    
                    // BasicTextField draws no placeholder, so this Text is layered in the same Box
                    // while the query is empty.
                    if (query.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = colors.textSecondary,
                            fontSize = 14.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
                
                // The clear button appears only while there is text; tapping it sends an empty
                // query up, which also hides any result card.
                if (query.isNotEmpty()) {
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = "Clear",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable { onQueryChange("") },
                        tint = colors.textSecondary
                    )
                }
            }
        }
        
        // Show action result if available
        AnimatedVisibility(
            visible = actionResult != null,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            actionResult?.let { result ->
                SearchActionResultDisplay(
                    result = result,
                    onResultClick = {
                        // Open the web search result in the browser
                        if (result is SearchActionResult.WebSearch) {
                            // Only WebSearch cards react to taps; math and conversion cards do
                            // nothing when clicked. The URL is built the same way as in onSearch,
                            // but it uses the already-trimmed query from parseSearchAction.
                            val searchIntent = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse("https://www.google.com/search?q=${Uri.encode(result.query)}")
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            context.startActivity(searchIntent)
                            onQueryChange("")
                        }
                    }
                )
            }
        }
    }
}

/**
 * Display component for search action results
 */
@Composable
private fun SearchActionResultDisplay(
    result: SearchActionResult,
    onResultClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(colors.accent.copy(alpha = 0.15f), RoundedCornerShape(8.dp))
            .border(1.dp, colors.accent.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
            .clickable(onClick = onResultClick)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This when has no else branch, so it compiles only because SearchActionResult is
            // exhaustively covered by these three types; a new subtype needs a branch here.
            val iconRes = when (result) {
                is SearchActionResult.MathResult -> R.drawable.ic_calculator
                is SearchActionResult.UnitConversion -> R.drawable.ic_swap
                is SearchActionResult.WebSearch -> R.drawable.ic_search
            }
            
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.accent
            )
            
            Spacer(Modifier.width(12.dp))
            
            // weight(1f) gives the text column the remaining width, so the trailing link icon is
            // not pushed off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = result.displayTitle,
                    color = colors.textSecondary,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
                
                Spacer(Modifier.height(2.dp))
                
                Text(
                    text = result.displayValue,
                    color = colors.highlight,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            
            // The external-link hint is shown only on web results, matching the fact that only
            // they act on click.
            if (result is SearchActionResult.WebSearch) {
                Icon(
                    painter = painterResource(R.drawable.ic_external_link),
                    contentDescription = "Open in browser",
                    modifier = Modifier.size(16.dp),
                    tint = colors.textSecondary
                )
            }
        }
    }
}

/**
 * Parse search query for actions
 */
private fun parseSearchAction(query: String): SearchActionResult? {
    // Trimming first means leading spaces cannot hide a '?' prefix. The checks run in a fixed
    // order and the first non-null result wins, so '?5 km to mi' is always treated as a web
    // search.
    val trimmed = query.trim()
    
    // Web search: starts with ?
    if (trimmed.startsWith("?") && trimmed.length > 1) {
        // The prefix is dropped and the remainder trimmed again, so '? weather' yields the query
        // 'weather'. A bare '?' fails the length check and falls through to the other parsers.
        return SearchActionResult.WebSearch(trimmed.substring(1).trim())
    }
    
    // Unit conversion: "X unit1 to unit2"
    val conversionResult = tryParseUnitConversion(trimmed)
    if (conversionResult != null) {
        return conversionResult
    }
    
    // Math calculation: numbers and operators
    val mathResult = tryParseMathExpression(trimmed)
    if (mathResult != null) {
        return mathResult
    }
    
    return null
}

/**
 * Try to parse and evaluate a math expression
 */
private fun tryParseMathExpression(expression: String): SearchActionResult.MathResult? {
    val mathPattern = Regex("")
    if (!mathPattern.matches(expression)) {
        return null
    }
    
    // Any exception during evaluation or formatting yields null, so no card is shown instead of
    // the composable failing.
    return try {
        val result = evaluateMathExpression(expression)
        // Division by zero gives Infinity and 0/0 gives NaN; both are rejected here, so '1/0'
        // produces no card.
        if (result.isNaN() || result.isInfinite()) return null
        
        // Format result: show integers without decimals, remove trailing zeros
        val formattedResult = if (result == result.toLong().toDouble()) {
            result.toLong().toString()
        } else {
            "".format(result).trimEnd('0').trimEnd(*charArrayOf())
        }
        
        // Example: '2+3*4' evaluates to 14.0, passes the integral check and is shown as '= 14'.
        SearchActionResult.MathResult(expression, "= $formattedResult")
    } catch (e: Exception) {
        null
    }
}

/**
 * Simple math expression evaluator
 */
private fun evaluateMathExpression(expression: String): Double {
    // Remove all whitespace
    val cleaned = expression.replace(" ", "")
    
    // Simple recursive descent parser
    return parseExpression(cleaned, 0).first
}

/**
 * Parse and evaluate expression
 */
private fun parseExpression(expression: String, index: Int): Pair<Double, Int> {
    // This is the lowest precedence level. It reads one term, then folds '+' and '-' terms from
    // left to right, so 10-4-3 is (10-4)-3 = 3. It stops at the first character that is not '+' or
    // '-', such as ')', and returns that index to its caller.
    var (result, currentIndex) = parseTerm(expression, index)
    
    while (currentIndex < expression.length) {
        val op = expression[currentIndex]
        if (op != '+' && op != '-') break
        
        currentIndex++
        val (operand, newIndex) = parseTerm(expression, currentIndex)
        result = if (op == '+') result + operand else result - operand
        currentIndex = newIndex
    }
    
    return result to currentIndex
}

/**
 * Parse term (multiplication/division)
 */
private fun parseTerm(expression: String, index: Int): Pair<Double, Int> {
    // The same loop one level tighter, for '*' and '/', so multiplication binds before addition:
    // in 2+3*4 the term 3*4 is evaluated first.
    var (result, currentIndex) = parseFactor(expression, index)
    
    while (currentIndex < expression.length) {
        val op = expression[currentIndex]
        if (op != '*' && op != '/') break
        
        currentIndex++
        val (operand, newIndex) = parseFactor(expression, currentIndex)
        // Double division does not throw, so dividing by zero gives Infinity, which
        // tryParseMathExpression later filters out.
        result = if (op == '*') result * operand else result / operand
        currentIndex = newIndex
    }
    
    return result to currentIndex
}

/**
 * Parse factor (atom or power)
 */
private fun parseFactor(expression: String, index: Int): Pair<Double, Int> {
    // Exponents are read with parseAtom and folded in a loop, so '^' binds tightest and chains
    // from left to right: 2^3^2 is (2^3)^2 = 64.
    var (base, currentIndex) = parseAtom(expression, index)

    while (currentIndex < expression.length && expression[currentIndex] == '^') {
        currentIndex++
        val (exponent, newIndex) = parseAtom(expression, currentIndex)
        // A negative base with a fractional exponent, such as (-8)^0.5, gives NaN, and
        // tryParseMathExpression rejects it.
        base = Math.pow(base, exponent)
        currentIndex = newIndex
    }

    return base to currentIndex
}

/**
 * Parse atomic values (numbers, parentheses)
 */
private fun parseAtom(expression: String, index: Int): Pair<Double, Int> {
    var currentIndex = index

    // Handle unary minus
    if (currentIndex < expression.length && expression[currentIndex] == '-') {
        // A leading '-' negates the next atom by recursion, so '--3' is 3 and '2^-1' is read as
        // 2^(-1) = 0.5.
        currentIndex++
        val (value, newIndex) = parseAtom(expression, currentIndex)
        return -value to newIndex
    }

    // Handle parentheses
    if (currentIndex < expression.length && expression[currentIndex] == '(') {
        // A parenthesised group restarts at the lowest precedence level. A missing ')' is
        // tolerated, and parsing simply ends at the end of the string.
        currentIndex++
        val (value, newIndex) = parseExpression(expression, currentIndex)
        currentIndex = newIndex
        if (currentIndex < expression.length && expression[currentIndex] == ')') {
            currentIndex++
        }
        return value to currentIndex
    }

    // Parse number
    val start = currentIndex
    // Consumes only digits and dots; the collected substring is converted as a whole afterwards.
    while (currentIndex < expression.length && (expression[currentIndex].isDigit() || expression[currentIndex] == '.')) {
        currentIndex++
    }

    // An empty or malformed run such as '1.2.3' becomes 0.0 instead of throwing, and the index
    // does not move past characters it does not recognise. Because evaluateMathExpression keeps
    // only the value, anything after the stop point is ignored.
    val value = expression.substring(start, currentIndex).toDoubleOrNull() ?: 0.0
    return value to currentIndex
}

/**
 * Try to parse unit conversion
 */
private fun tryParseUnitConversion(query: String): SearchActionResult.UnitConversion? {
    // Patterns for common unit conversions
    val patterns = listOf(
        // Distance
        Regex("""([\d.]+)\s*(km|kilometers?)\s+to\s+(mi|miles?)""", RegexOption.IGNORE_CASE),
        Regex("""([\d.]+)\s*(mi|miles?)\s+to\s+(km|kilometers?)""", RegexOption.IGNORE_CASE),
        
        // Temperature
        Regex("""(-?[\d.]+)\s*(f|fahrenheit)\s+to\s+(c|celsius)""", RegexOption.IGNORE_CASE),
        Regex("""(-?[\d.]+)\s*(c|celsius)\s+to\s+(f|fahrenheit)""", RegexOption.IGNORE_CASE),
        
        Regex("", RegexOption.IGNORE_CASE),
        Regex("", RegexOption.IGNORE_CASE),
        Regex("", RegexOption.IGNORE_CASE),
        Regex("", RegexOption.IGNORE_CASE),
        
        // Length
        Regex("""([\d.]+)\s*(in|inches?)\s+to\s+(cm|centimeters?)""", RegexOption.IGNORE_CASE),
        Regex("""([\d.]+)\s*(cm|centimeters?)\s+to\s+(in|inches?)""", RegexOption.IGNORE_CASE),
        
        // Volume
        Regex("""([\d.]+)\s*(gal|gallons?)\s+to\s+(l|liters?)""", RegexOption.IGNORE_CASE),
        Regex("""([\d.]+)\s*(l|liters?)\s+to\s+(gal|gallons?)""", RegexOption.IGNORE_CASE)
    )
    
    // Patterns are tried in list order with find, so a match may sit anywhere in the query. The
    // first pattern whose number parses and whose units convertUnit accepts wins.
    for (pattern in patterns) {
        val match = pattern.find(query)
        if (match != null) {
            // '1.2.3' fits [\d.]+ but does not parse as a number, so only that pattern is skipped
            // and the loop goes on.
            val value = match.groupValues[1].toDoubleOrNull() ?: continue
            // Units are lowercased because IGNORE_CASE lets 'KM' or 'Miles' match, while
            // convertUnit and normalizeUnitName compare against lowercase prefixes such as 'pound'
            // and 'gallon'.
            val fromUnit = match.groupValues[2].lowercase()
            val toUnit = match.groupValues[3].lowercase()
            
            val result = convertUnit(value, fromUnit, toUnit)
            // A null from convertUnit means the unit pair has no formula, and the loop moves on to
            // the next pattern.
            if (result != null) {
                val formattedResult = "".format(result).trimEnd('0').trimEnd(*charArrayOf())
                return SearchActionResult.UnitConversion(
                    fromUnit = normalizeUnitName(fromUnit),
                    toUnit = normalizeUnitName(toUnit),
                    result = formattedResult
                )
            }
        }
    }
    
    return null
}

/**
 * Convert between units
 */
private fun convertUnit(value: Double, from: String, to: String): Double? {
    // Branches are checked from top to bottom, and the first one whose prefixes match is used. A
    // null result tells tryParseUnitConversion to try its next pattern.
    return when {
        from.startsWith("") && to.startsWith("") -> value * 0.621371
        from.startsWith("") && to.startsWith("") -> value * 1.60934
        from.startsWith("") && to.startsWith("") -> value * 3.28084
        from.startsWith("") && to.startsWith("") -> value * 0.3048
        from.startsWith("") && to.startsWith("") -> value * 2.54
        from.startsWith("") && to.startsWith("") -> value / 2.54
        // This is evaluated left to right in Double, so 5/9 is never integer-divided: 212 gives
        // (212-32)*5 = 900, then 900/9 = 100.
        from.startsWith("") && to.startsWith("") -> (value - 32) * 5/9
        from.startsWith("") && to.startsWith("") -> (value * 9/5) + 32
        (from.startsWith("") || from.startsWith("pound")) && to.startsWith("") -> value * 0.453592
        from.startsWith("") && (to.startsWith("") || to.startsWith("pound")) -> value / 0.453592
        (from.startsWith("") || from.startsWith("gallon")) && (to.startsWith("") || to.startsWith("liter")) -> value * 3.78541
        (from.startsWith("") || from.startsWith("liter")) && (to.startsWith("") || to.startsWith("gallon")) -> value / 3.78541
        
        else -> null
    }
}

/**
 * Normalize unit names for display
 */
private fun normalizeUnitName(unit: String): String {
    // Picks a display name by the first branch whose prefix test passes; text that matches no
    // branch is returned unchanged.
    return when {
        unit.startsWith("") -> ""
        unit.startsWith("") -> "miles"
        unit.startsWith("") -> ""
        unit.startsWith("") -> ""
        unit.startsWith("") || unit.startsWith("pound") -> ""
        unit.startsWith("") -> ""
        unit.startsWith("") && !unit.startsWith("") -> ""
        unit.startsWith("") || unit.startsWith("feet") -> ""
        unit.startsWith("") -> ""
        unit.startsWith("") -> ""
        unit.startsWith("") -> ""
        unit.startsWith("") || unit.startsWith("liter") -> ""
        else -> unit
    }
}
