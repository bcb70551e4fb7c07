package dev.ixrotix.composegl.game

/** A world marker as declared: its key, world point, label and style. */
class MarkerDeclaration(val key: Any, val x: Float, val y: Float, val z: Float, val label: String?, val style: String?)
