/*
 * Resolves named styles, falling back along dotted names, and provides the skin to composables
 * through LocalSkin; rememberStyle caches one lookup per skin and name.
 */
package dev.ixrotix.composegl.ui.skin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.styled
import dev.ixrotix.composegl.ui.text.TextStyle

/** How a named part looks: its text, the [tint] filling its box, and the [padding] inside it. */
data class Style(
    val textStyle: TextStyle = TextStyle(),
    val textColour: Colour = Colour.White,
    val tint: Colour = Colour.Clear,
    val padding: Float = 0f,
)

/** Named styles. */
class Skin(private val styles: Map<String, Style> = emptyMap()) {
    /**
     * Exact names only, with no fallback.
     */
    fun has(name: String): Boolean = name in styles

    /** The named style; an undefined "a.b" falls back to "a", then to the default [Style]. */
    operator fun get(name: String?): Style =
        if (name == null) Style() else styles[name] ?: get(name.substringBeforeLast('.', "").ifEmpty { null })
}

val LocalSkin = staticCompositionLocalOf { Skin() }

/** The current skin's style for [name]. */
@Composable
fun rememberStyle(name: String?): Style {
    val skin = LocalSkin.current
    // A new skin or name recomputes; otherwise the same Style comes back.
    return remember(skin, name) { skin[name] }
}

/** [modifier] drawn and padded as the style [name]. */
@Composable
fun styled(modifier: Modifier, name: String?): Modifier = modifier.styled(rememberStyle(name))
