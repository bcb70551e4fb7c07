package dev.ixrotix.composegl.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * A persistent slot one live marker occupies (key-reconciled), holding its declaration and the
 * per-frame projection the pass fills. The scalar states (`alpha`, `scale`, `order`) are snapshot
 * state, so changes to them are observed by readers.
 *
 * @property key stable identity for the slot.
 * @property declaration the marker being shown.
 */
internal class MarkerSlot(val key: Any, var declaration: MarkerDeclaration) {

    // --- Render state ---
    var alpha by mutableFloatStateOf(1f)
    /**
     * Like alpha, starts at 1 so a fresh slot reads as full size before any projection has run.
     */
    var scale by mutableFloatStateOf(1f)
    var order by mutableFloatStateOf(0f)

    // --- Measured size + per-frame projection (filled by the pass) ---
    var width = 0f
    var height = 0f
    /**
     * These are plain fields, not snapshot state, so the pass can rewrite them every frame without
     * invalidating readers or triggering recomposition.
     */
    var screenX = 0f
    var screenY = 0f
    var depth = 0f

    // --- Visibility state ---
    var distance = 0f
    var inView = false
    var shown = false
    var fade = 1f        // 0 faded out .. 1 fully shown
    var hasArrow = false
    var arrowX = 0f
    var arrowY = 0f
    var arrowAngle = 0f
}
