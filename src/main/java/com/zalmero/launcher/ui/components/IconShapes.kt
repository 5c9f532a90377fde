/*
 * Three Compose Shapes for clipping icons, each building a Path in the given size's pixel space
 * and returning it as a generic outline. None uses layout direction or density, so mirrored
 * layouts get the same outline.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin

/** Superellipse (|x|^4 + |y|^4 = 1) filling the bounds. */
val SquircleShape: Shape = object : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val path = Path()
        val rx = size.width / 2f
        val ry = size.height / 2f
        // Samples 73 points 5 degrees apart, the last equal to the first. Taking the square root
        // of |cos| and |sin| while keeping their signs gives |x|^4 + |y|^4 = cos² + sin² = 1.
        for (i in 0..72) {
            val t = 2 * PI * i / 72
            val c = cos(t)
            val s = sin(t)
            val x = rx + rx * (sign(c) * abs(c).pow(0.5)).toFloat()
            val y = ry + ry * (sign(s) * abs(s).pow(0.5)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}

/** Round top half, narrowing to a point at the bottom centre. */
val TeardropShape: Shape = object : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val w = size.width
        val h = size.height
        val path = Path().apply {
            moveTo(w / 2f, h)
            // The side curves end at 35% of the height, and the top curve spans the full width
            // from there. Both sides then converge back to the bottom centre point.
            cubicTo(0f, h * 0.7f, 0f, h * 0.35f, 0f, h * 0.35f)
            cubicTo(0f, 0f, w, 0f, w, h * 0.35f)
            cubicTo(w, h * 0.35f, w, h * 0.7f, w / 2f, h)
            close()
        }
        return Outline.Generic(path)
    }
}

/** Regular hexagon with flat top and bottom, fitted to the bounds. */
val HexagonShape: Shape = object : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val path = Path()
        for (i in 0 until 6) {
            // Places a vertex every 60 degrees, starting at the midpoint of the right edge. On
            // non-square bounds the hexagon stretches with them.
            val t = PI / 3 * i
            val x = size.width / 2f * (1 + cos(t).toFloat())
            val y = size.height / 2f * (1 + sin(t).toFloat())
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}
