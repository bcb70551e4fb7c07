package dev.ixrotix.composegl.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ixrotix.composegl.ui.animation.Clock

/**
 * The count of hits landed, plus the severity of the last one.
 *
 * @param clock the clock this state runs on; defaults to [Clock.world]
 */
class HitMarkerState(val clock: Clock = Clock.world) {

    /** The number of hits landed; only ever grows. */
    var hits by mutableStateOf(0)
        /**
         * Only this class counts hits, so [hits] rises by exactly one per [hit] call.
         */
        private set

    /** The severity of the most recent hit. */
    var kind by mutableStateOf(HitKind.Normal)
        private set

    /**
     * Records a hit of the given [kind] and counts it.
     *
     * @param kind the severity of the hit that just landed; defaults to [HitKind.Normal]
     */
    fun hit(kind: HitKind = HitKind.Normal) {
        // The severity is set before the count, so anything keyed on [hits] reads this hit's
        // severity, not the previous one's.
        this.kind = kind
        // A repeat of the same kind still changes [hits], so it can replay a marker even when
        // [kind] stays the same.
        hits += 1
    }
}

/** How bad a hit was, from the marker's point of view. */
enum class HitKind { Normal, Critical, Kill }
