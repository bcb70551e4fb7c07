/*
 * A single-method projection that writes its three results into a caller's array instead of
 * returning one; screen passes the point through unchanged.
 */
package dev.ixrotix.composegl.game

/** Maps a world point onto the screen. */
fun interface WorldProjection {
    /** Writes the screen x and y of ([x], [y], [z]) and its depth into [out]; a negative depth is behind the eye. */
    fun project(x: Float, y: Float, z: Float, out: FloatArray)

    companion object {
        /** World points already in screen pixels, with z as the depth. */
        val screen = WorldProjection { x, y, z, out ->
            out[0] = x
            out[1] = y
            out[2] = z
        }
    }
}
