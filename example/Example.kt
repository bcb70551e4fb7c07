import dev.ixrotix.composegl.game.DamageNumberLayer
import dev.ixrotix.composegl.game.MinimapFrame
import dev.ixrotix.composegl.game.MinimapMarker
import dev.ixrotix.composegl.game.NotificationQueue
import dev.ixrotix.composegl.game.Notifications
import dev.ixrotix.composegl.game.SubtitleLine
import dev.ixrotix.composegl.game.SubtitleQueue
import dev.ixrotix.composegl.game.Subtitles
import dev.ixrotix.composegl.game.DamageNumbers
import dev.ixrotix.composegl.stubs.ImageCanvas
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.height
import dev.ixrotix.composegl.ui.modifier.offset
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.scene.Scene
import dev.ixrotix.composegl.ui.skin.Skin
import dev.ixrotix.composegl.ui.skin.Style
import dev.ixrotix.composegl.ui.text.TextStyle
import java.io.File

// A host's part: a skin, a scene of HUD widgets, some game events, frames, and a PNG of the last.
fun main() {
    val skin = Skin(mapOf(
        "notification" to Style(TextStyle(16f, bold = true), tint = Colour(0xCC203040), padding = 8f),
        "notification.detail" to Style(TextStyle(13f), Colour(0xFFB0C4DE)),
        "subtitle" to Style(TextStyle(18f), tint = Colour(0xFF000000), padding = 6f),
        "subtitle.speaker" to Style(TextStyle(14f, bold = true), Colour(0xFFFFD700)),
        "damage" to Style(TextStyle(20f, bold = true), Colour(0xFFFFFFFF)),
        "damage.critical" to Style(TextStyle(28f, bold = true), Colour(0xFFFF4040)),
        "minimap" to Style(tint = Colour(0xB0102010), padding = 6f),
        "minimap.compass" to Style(TextStyle(12f, bold = true), Colour(0xFFFF6060)),
        "minimap.marker" to Style(textColour = Colour(0xFF40FF40)),
        "minimap.enemy" to Style(textColour = Colour(0xFFFF3030)),
    ))
    val notifications = NotificationQueue()
    val subtitles = SubtitleQueue()
    val numbers = DamageNumbers()
    val markers = listOf(MinimapMarker(30f, -40f), MinimapMarker(-60f, 20f, "minimap.enemy"), MinimapMarker(300f, 0f))
    val scene = Scene(800f, 600f, skin) {
        MinimapFrame(Modifier.offset(16f, 16f).width(160f).height(160f), heading = 30f, markers = markers)
        Notifications(notifications, Modifier.offset(x = 520f, y = 16f), width = 264f)
        Subtitles(subtitles, Modifier.offset(y = 480f).width(800f))
        DamageNumberLayer(numbers)
    }
    notifications.post("Quest updated", "Find the lost lantern")
    subtitles.add(SubtitleLine("The lantern was last seen by the old mill.", speaker = "Mira"))
    numbers.spawn(42, 380f, 300f)
    numbers.spawn(128, 430f, 260f, critical = true)
    repeat(20) { scene.frame() }
    val canvas = ImageCanvas(800, 600)
    canvas.rect(Rect(0f, 0f, 800f, 600f), Colour(0xFF506070))
    scene.draw(canvas)
    println(canvas.save(File("target/example.png")).absolutePath)
}
