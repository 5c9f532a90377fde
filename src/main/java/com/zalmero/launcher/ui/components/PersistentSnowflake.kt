/*
 * Immutable value holding one snowflake's start coordinates, speed, size, phase and drift
 * settings; useCyan defaults to true.
 */
package com.zalmero.launcher.ui.components

internal data class PersistentSnowflake(
    val startX: Float,
    val startY: Float,
    val speed: Float,
    val size: Float,
    val phase: Float,
    val driftAmplitude: Float,
    val driftSpeed: Float,
    val useCyan: Boolean = true
)
