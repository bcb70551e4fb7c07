package dev.ixrotix.composegl.game

/** One label per compass point: 4, 8 or 16. */
public class CompassLabels(public val points: List<String>) {
    init {
        // Only these counts are accepted, so step is always 90, 45 or 22.5 degrees.
        require(points.size == 4 || points.size == 8 || points.size == 16) {
            "a compass has 4, 8 or 16 points, not ${points.size}"
        }
    }

    /** Degrees between adjacent points. */
    public val step: Float get() = 360f / points.size

    public companion object {
        public val Cardinals: CompassLabels = CompassLabels(englishPoints(4))
        public val English: CompassLabels = CompassLabels(englishPoints(8))
        public val EnglishSixteen: CompassLabels = CompassLabels(englishPoints(16))
    }
}

// Every 16th, 8th or 4th of the English points clockwise from north: 4 gives N, E, S, W.
internal fun englishPoints(count: Int): List<String> =
    listOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
        .filterIndexed { i, _ -> i % (16 / count) == 0 }
