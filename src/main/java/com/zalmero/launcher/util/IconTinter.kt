package com.zalmero.launcher.util

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette

import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.ui.theme.LauncherAppColors

/**
 * Utility to tint app icons to match the current UI theme
 */
object IconTinter {
    
    /**
     * Weather-inspired preset color palette
     */
    private val weatherPalette = listOf(
        Color(0xFFFFD700), // Gold
        Color(0xFFB0C4DE), // Light Steel Blue
        Color(0xFF4169E1), // Royal Blue
        Color(0xFF8B008B), // Dark Magenta
        Color(0xFF00CED1), // Dark Turquoise
        Color(0xFF556B2F), // Dark Olive Green
        Color(0xFF191970)  // Midnight Blue
    )
    
    /**
     * Tint an app icon to match the theme
     * Uses color classification to map icons to cohesive theme colors
     * @param originalIcon The original app icon drawable
     * @param colors The current theme colors
     * @param isEnabled Whether tinting is enabled
     * @return Tinted bitmap
     */
    fun tintIcon(
        originalIcon: Drawable,
        colors: LauncherAppColors,
        isEnabled: Boolean,
        mode: IconTintMode = IconTintMode.UI_THEME,
        intensity: Float = 0.65f,
        contrast: Float = 1.0f,
        saturation: Float = 0.35f
    ): android.graphics.Bitmap {
        val iconToRender = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && originalIcon is AdaptiveIconDrawable) {
            // Only the foreground layer is rendered so the adaptive background does not dominate
            // the dominant colour or get tinted. The whole drawable is the fallback when the
            // foreground is null.
            originalIcon.foreground ?: originalIcon
        } else {
            originalIcon
        }
        
        // Every effect below runs on this fixed 96x96 bitmap, so sizes like the 2px outline offset
        // and the 3-row scanline step are in these pixels.
        val bitmap = iconToRender.toBitmap(96, 96)
        
        // Disabled tinting and NONE return the plain render before any palette work is done.
        if (!isEnabled || mode == IconTintMode.NONE) {
            return bitmap
        }
        
        // Extract dominant color from the icon using Palette
        val palette = Palette.from(bitmap).generate()
        // Gray is used when Palette finds no swatch. Its channels are equal, so such icons always
        // land in NEUTRAL.
        val dominantColor = palette.getDominantColor(android.graphics.Color.GRAY)
        
        // Classify the color and map to theme color
        val category = categorizeColor(dominantColor)
        val tintColor = mapCategoryToThemeColor(category, colors)
        
        return when (mode) {
            IconTintMode.NONE -> bitmap
            IconTintMode.UI_THEME -> {
                applyTintEffects(bitmap, tintColor, intensity, contrast, saturation)
            }
            IconTintMode.NEON_BORDER -> {
                applyNeonBorder(bitmap, colors.accent, intensity)
            }
            IconTintMode.MONOCHROME -> {
                applyMonochrome(bitmap, tintColor, intensity)
            }
            IconTintMode.SILHOUETTE -> {
                applySilhouette(bitmap, colors.accent, intensity)
            }
            IconTintMode.RETRO_CRT -> {
                applyRetroCRT(bitmap, tintColor, intensity)
            }
        }
    }
    
    /**
     * Map any Android Palette RGB color to a weather palette preset color
     */
    private fun mapToWeatherPalette(color: Int): Color {
        val r = android.graphics.Color.red(color)
        val g = android.graphics.Color.green(color)
        val b = android.graphics.Color.blue(color)
        
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val delta = max - min
        
        // Low saturation -> neutral
        if (delta < 30) {
            return weatherPalette[1] // Light Steel Blue
        }
        
        // Calculate Hue
        val hue = when {
            delta == 0 -> 0f
            max == r -> 60 * (((g - b).toFloat() / delta) % 6)
            max == g -> 60 * (((b - r).toFloat() / delta) + 2)
            else -> 60 * (((r - g).toFloat() / delta) + 4)
        }.let { if (it < 0) it + 360 else it }
        
        return when {
            hue < 30 || hue >= 330 -> weatherPalette[3] // Red -> Dark Magenta
            hue < 60 -> weatherPalette[0]               // Orange -> Gold
            hue < 150 -> weatherPalette[5]              // Yellow/Green -> Dark Olive Green
            hue < 210 -> weatherPalette[4]              // Green/Cyan -> Dark Turquoise
            hue < 270 -> weatherPalette[2]              // Blue -> Royal Blue
            else -> weatherPalette[6]                   // Purple/Pink -> Midnight Blue
        }
    }
    
    /**
     * Hue-based color categories
     */
    enum class ColorCategory {
        WARM,    // Red, Orange, Pink, Yellow
        COOL,    // Blue, Cyan
        NATURE,  // Green
        VIBRANT, // Purple, Pink
        NEUTRAL  // Grays, White, Black
    }
    
    private fun categorizeColor(color: Int): ColorCategory {
        val r = android.graphics.Color.red(color)
        val g = android.graphics.Color.green(color)
        val b = android.graphics.Color.blue(color)
        
        // Calculate channel spread
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val delta = max - min
        
        // Neutral colors (low saturation)
        if (delta < 30) {
            return ColorCategory.NEUTRAL
        }
        
        // Calculate hue
        val hue = when {
            delta == 0 -> 0f
            // Kotlin's % keeps the sign, so a negative result is wrapped by the +360 below. For
            // (255, 0, 128) this gives 60 * (-128 / 255) ≈ -30.1, then 329.9, which is VIBRANT.
            max == r -> 60 * (((g - b).toFloat() / delta) % 6)
            max == g -> 60 * (((b - r).toFloat() / delta) + 2)
            else -> 60 * (((r - g).toFloat() / delta) + 4)
        }.let { if (it < 0) it + 360 else it }
        
        // Categorize based on hue
        return when {
            // Hues of 330 and above wrap round to red and count as WARM.
            hue < 30 || hue >= 330 -> ColorCategory.WARM      // Red
            hue < 60 -> ColorCategory.WARM     // Orange/Yellow
            hue < 150 -> ColorCategory.NATURE  // Green
            hue < 210 -> ColorCategory.COOL     // Cyan
            hue < 270 -> ColorCategory.COOL    // Blue
            else -> ColorCategory.VIBRANT      // Purple/Pink
        }
    }
    
    /**
     * Map a color category to the appropriate theme color
     */
    private fun mapCategoryToThemeColor(category: ColorCategory, colors: LauncherAppColors): Color {
        // The first theme flag that is set wins. If several flags are true, the purple mapping
        // takes precedence over the later ones.
        return when {
            colors.isPurpleTheme -> when (category) {
                ColorCategory.WARM -> colors.accent
                ColorCategory.COOL -> colors.highlight
                ColorCategory.NATURE -> colors.highlight
                ColorCategory.VIBRANT -> colors.accent
                ColorCategory.NEUTRAL -> colors.textSecondary
            }
            // Zombie and code-fall share one mapping but still get separate cache keys.
            colors.isZombieTheme || colors.isCodeFallTheme -> when (category) {
                ColorCategory.WARM -> colors.accent
                ColorCategory.COOL -> colors.highlight
                ColorCategory.NATURE -> colors.accent
                ColorCategory.VIBRANT -> colors.highlight
                ColorCategory.NEUTRAL -> colors.textSecondary
            }
            colors.isWinterTheme -> when (category) {
                ColorCategory.WARM -> colors.highlight
                ColorCategory.COOL -> colors.accent
                ColorCategory.NATURE -> colors.highlight
                ColorCategory.VIBRANT -> colors.accent
                ColorCategory.NEUTRAL -> colors.textSecondary
            }
            colors.isInvertedTheme -> when (category) {
                ColorCategory.WARM -> colors.highlight
                ColorCategory.COOL -> colors.accent
                ColorCategory.NATURE -> colors.highlight
                ColorCategory.VIBRANT -> colors.accent
                ColorCategory.NEUTRAL -> colors.textSecondary
            }
            else -> when (category) {
                ColorCategory.WARM -> colors.accent
                ColorCategory.COOL -> colors.backgroundLight
                ColorCategory.NATURE -> colors.highlight
                ColorCategory.VIBRANT -> colors.accentLight
                ColorCategory.NEUTRAL -> colors.textSecondary
            }
        }
    }
    
    /**
     * Apply color matrix manipulation for saturation, contrast, and tint overlay
     */
    private fun applyTintEffects(
        original: android.graphics.Bitmap,
        tintColor: Color,
        intensity: Float,
        contrast: Float,
        saturation: Float
    ): android.graphics.Bitmap {
        val width = original.width
        val height = original.height
        val tinted = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tinted)
        
        // Create color matrix for saturation and contrast manipulation
        val colorMatrix = ColorMatrix()
        
        // Apply saturation (default 0.35)
        colorMatrix.setSaturation(saturation)
        
        // Apply contrast adjustment (default 1.0)
        // Keeps mid-gray fixed while scaling around it. At contrast 1.5 the translate is -63.75,
        // and 127.5 * 1.5 - 63.75 = 127.5. At contrast 1.0 the translate is 0 and the matrix is
        // the identity.
        val translate = (1f - contrast) * 127.5f
        val contrastMatrix = ColorMatrix(floatArrayOf(
            contrast, 0f, 0f, 0f, translate,
            0f, contrast, 0f, 0f, translate,
            0f, 0f, contrast, 0f, translate,
            0f, 0f, 0f, 1f, 0f
        ))
        // postConcat runs the contrast after the saturation change, so contrast stretches the
        // already-desaturated channels.
        colorMatrix.postConcat(contrastMatrix)
        
        // Create effects paint with color filter
        val effectsPaint = android.graphics.Paint().apply {
            colorFilter = android.graphics.ColorMatrixColorFilter(colorMatrix)
        }
        
        // Draw processed bitmap
        canvas.drawBitmap(original, 0f, 0f, effectsPaint)
        
        // Apply color filter with tint color and specified intensity
        if (intensity > 0f) {
            val tintPaint = android.graphics.Paint().apply {
                alpha = (255 * intensity).toInt()
                colorFilter = android.graphics.PorterDuffColorFilter(
                    tintColor.toArgb(),
                    android.graphics.PorterDuff.Mode.OVERLAY
                )
            }
            
            // The overlay pass draws a snapshot of the already-filtered pixels back onto the same
            // bitmap, so the canvas never reads from the bitmap it is writing to.
            canvas.drawBitmap(tinted.copy(android.graphics.Bitmap.Config.ARGB_8888, false), 0f, 0f, tintPaint)
        }
        
        return tinted
    }
    
    /**
     * Neon border glow with a black icon
     */
    private fun applyNeonBorder(original: android.graphics.Bitmap, glowColor: Color, intensity: Float): android.graphics.Bitmap {
        val width = original.width
        val height = original.height
        val result = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        
        val paint = android.graphics.Paint().apply {
            isAntiAlias = true
        }
        
        val glowPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            color = glowColor.toArgb()
            alpha = (200 * intensity).toInt()
            // OUTER blurs only outside the shape's edge. At intensity 0.65 the radius is 3.9 and
            // the alpha is 130. A blur needs a radius above 0; at intensity 0 the glow is clear.
            if (intensity > 0f) maskFilter = android.graphics.BlurMaskFilter(6f * intensity, android.graphics.BlurMaskFilter.Blur.OUTER)
        }
        
        // Draw glow layer
        val alphaBitmap = original.extractAlpha()
        canvas.drawBitmap(alphaBitmap, 0f, 0f, glowPaint)
        
        // Draw black icon layer on top
        val iconPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            colorFilter = android.graphics.PorterDuffColorFilter(
                android.graphics.Color.BLACK,
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
        // SRC_IN paints black only where the icon has alpha, covering the inner part of the glow.
        canvas.drawBitmap(original, 0f, 0f, iconPaint)
        // Recycled only after its last draw above.
        alphaBitmap.recycle()
        
        return result
    }
    
    /**
     * Monochrome fade
     */
    private fun applyMonochrome(original: android.graphics.Bitmap, tintColor: Color, intensity: Float): android.graphics.Bitmap {
        val width = original.width
        val height = original.height
        val result = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        
        val colorMatrix = ColorMatrix()
        // A saturation of 0 collapses each pixel to its luminance gray before the tint is applied.
        colorMatrix.setSaturation(0f) // Completely desaturate
        val paint = android.graphics.Paint().apply {
            colorFilter = android.graphics.ColorMatrixColorFilter(colorMatrix)
        }
        canvas.drawBitmap(original, 0f, 0f, paint)
        
        // Overlay theme color with specified alpha/intensity
        val tintPaint = android.graphics.Paint().apply {
            alpha = (180 * intensity).toInt()
            colorFilter = android.graphics.PorterDuffColorFilter(
                tintColor.toArgb(),
                android.graphics.PorterDuff.Mode.OVERLAY
            )
        }
        // The pixels are snapshotted before overlaying them onto their own bitmap. The alpha is
        // 117 at intensity 0.65.
        canvas.drawBitmap(result.copy(android.graphics.Bitmap.Config.ARGB_8888, false), 0f, 0f, tintPaint)
        
        return result
    }
    
    /**
     * Solid color silhouette with outline accent
     */
    private fun applySilhouette(original: android.graphics.Bitmap, outlineColor: Color, intensity: Float): android.graphics.Bitmap {
        val width = original.width
        val height = original.height
        val result = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        
        // Draw outline using outlineColor
        val outlinePaint = android.graphics.Paint().apply {
            isAntiAlias = true
            colorFilter = android.graphics.PorterDuffColorFilter(
                outlineColor.toArgb(),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
            // The alpha is applied on top of the SRC_IN colour, so intensity fades the outline.
            alpha = (255 * intensity).toInt()
        }
        
        // The shape is shifted 2px in four directions. Parts shifted past the edge are clipped,
        // and the black centre drawn later leaves only a ring of about 2px.
        val offset = 2f
        canvas.drawBitmap(original, -offset, 0f, outlinePaint)
        canvas.drawBitmap(original, offset, 0f, outlinePaint)
        canvas.drawBitmap(original, 0f, -offset, outlinePaint)
        canvas.drawBitmap(original, 0f, offset, outlinePaint)
        
        // Draw black center silhouette
        val centerPaint = android.graphics.Paint().apply {
            isAntiAlias = true
            colorFilter = android.graphics.PorterDuffColorFilter(
                android.graphics.Color.BLACK,
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
        canvas.drawBitmap(original, 0f, 0f, centerPaint)
        
        return result
    }
    
    /**
     * Retro CRT scanline tint
     */
    private fun applyRetroCRT(original: android.graphics.Bitmap, tintColor: Color, intensity: Float): android.graphics.Bitmap {
        val width = original.width
        val height = original.height
        val result = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        
        // Slight cross-mixing of color channels
        val colorMatrix = ColorMatrix(floatArrayOf(
            0.9f, 0.1f, 0f, 0f, 0f,
            0.1f, 1.0f, 0.1f, 0f, 0f,
            0f, 0.1f, 0.8f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        ))
        val paint = android.graphics.Paint().apply {
            colorFilter = android.graphics.ColorMatrixColorFilter(colorMatrix)
        }
        canvas.drawBitmap(original, 0f, 0f, paint)
        
        // Tint overlay with tintColor
        val tintPaint = android.graphics.Paint().apply {
            alpha = (120 * intensity).toInt()
            colorFilter = android.graphics.PorterDuffColorFilter(
                tintColor.toArgb(),
                android.graphics.PorterDuff.Mode.OVERLAY
            )
        }
        // The snapshot is needed for the self-overlay, as in the other modes. The alpha is 78 at
        // intensity 0.65.
        canvas.drawBitmap(result.copy(android.graphics.Bitmap.Config.ARGB_8888, false), 0f, 0f, tintPaint)
        
        // Draw scanning lines across height
        val scanlinePaint = android.graphics.Paint().apply {
            color = android.graphics.Color.BLACK
            alpha = (60 * intensity).toInt()
            strokeWidth = 1f
        }
        
        // Every third row starting at 0 gives 32 lines on 96 rows. The lines span the full width,
        // including transparent pixels. Their alpha is 39 at intensity 0.65.
        for (y in 0 until height step 3) {
            canvas.drawLine(0f, y.toFloat(), width.toFloat(), y.toFloat(), scanlinePaint)
        }
        
        return result
    }
    
    /**
     * Create a cache key for a tinted icon
     */
    fun createCacheKey(
        packageName: String,
        activityName: String,
        colors: LauncherAppColors,
        mode: IconTintMode,
        intensity: Float,
        contrast: Float,
        saturation: Float
    ): String {
        // The key tells themes apart only by these flags, never by colour values. Any colours with
        // no flag set share "default".
        val themeHash = when {
            colors.isPurpleTheme -> "purple"
            colors.isZombieTheme -> "zombie"
            colors.isCodeFallTheme -> "codefall"
            colors.isWinterTheme -> "winter"
            colors.isInvertedTheme -> "inverted"
            else -> "default"
        }
        // Floats are truncated to whole percents, so 0.65 and 0.655 both give 65 and share a cache
        // entry.
        return "$packageName/$activityName:$themeHash:${mode.name.lowercase()}:${(intensity * 100).toInt()}:${(contrast * 100).toInt()}:${(saturation * 100).toInt()}"
    }
}
