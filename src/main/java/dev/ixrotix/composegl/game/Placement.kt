package dev.ixrotix.composegl.game

/** A position and size. */
private data class Placement(
    val x: Float, val y: Float,
    val width: Float, val height: Float,
)
