/*
 * Builds a HUD demo from start to finish. A skin maps style names to looks, one state holder is
 * made per widget, and a Scene composes the widgets around those states. Events are then pushed
 * into the states, frames are stepped so that effects and animations advance, and the last frame
 * is drawn into an image and saved as a PNG. The states must exist before the Scene, because its
 * content lambda captures them. The widgets read the states, so the later calls change what they
 * show.
 */
import dev.ixrotix.composegl.game.*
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
    // Dotted names are the sub-styles that widgets look up by appending to their base style, as
    // Chat does with "$style.name" and ItemCard with "$style.separator".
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
        "hotbar" to Style(TextStyle(12f), tint = Colour(0xCC203040)),
        "reticle.hostile" to Style(textColour = Colour(0xFFFF3030)),
        "reticle.kill" to Style(textColour = Colour(0xFFFFD700)),
        "chat" to Style(tint = Colour(0xA0101820), padding = 6f),
        "chat.name" to Style(TextStyle(14f, bold = true), Colour(0xFFFFD700)),
        "itemcard" to Style(tint = Colour(0xE0181820), padding = 8f),
        "itemcard.title" to Style(TextStyle(16f, bold = true), Colour(0xFFFFD070)),
        "itemcard.separator" to Style(textColour = Colour(0xFF606070)),
        "inventory.cell" to Style(tint = Colour(0xA0283040)),
        "inventory.item" to Style(TextStyle(12f, bold = true), tint = Colour(0xFFC08030)),
        "marker" to Style(TextStyle(13f, bold = true), Colour(0xFFFFD040)),
        "objectives" to Style(tint = Colour(0x99000000), padding = 8f),
        "objectives.title" to Style(TextStyle(15f, bold = true), Colour(0xFFFFD700)),
    ))
    val notifications = NotificationQueue()
    val subtitles = SubtitleQueue()
    val numbers = DamageNumbers()
    // The second marker names its own style, "minimap.enemy", which the skin above defines; the
    // others use the frame's default.
    val markers = listOf(MinimapMarker(30f, -40f), MinimapMarker(-60f, 20f, "minimap.enemy"), MinimapMarker(300f, 0f))
    val hotbar = HotbarState()
    val reticle = ReticleState()
    val chat = ChatState()
    // The grid is six columns by three rows. Both placements below fit: the sword is 1 wide and 3
    // tall at column 2, and 2 + 1 <= 6 and 0 + 3 <= 3 hold.
    val bag = InventoryState(6, 3)
    bag.place(InventoryItem("potion", 5), InventoryCell(0, 0))
    bag.place(InventoryItem("sword", footprint = InventoryCell(1, 3)), InventoryCell(2, 0))
    val scene = Scene(800f, 600f, skin) {
        Inventory(bag, Modifier.offset(16f, 200f).width(180f))
        // The send callback echoes each sent line back into the log as from "Me", on the channel
        // it is given.
        Chat(chat, { c, s -> chat.receive(s, "Me", c) }, Modifier.offset(16f, 380f))
        // The second slot has three charges and a 1000 ms cooldown on the default clock. onUse
        // does nothing, so only the cooldown shows that a slot was used.
        Hotbar(hotbar, listOf(HotbarSlot("sword", "Slash"), HotbarSlot("potion", "Heal", charges = 3, cooldown = Cooldown(1000))), {}, Modifier.offset(348f, 540f))
        Reticle(reticle, Modifier.offset(368f, 268f))
        // ItemCompare.Always shows the marks without the compare key. The Damage row, 12 against
        // the other's 10, therefore ends in a glyph from the default marks.
        ItemCard(anchor = Rect(600f, 220f, 660f, 280f), other = { stat("Damage", 10) }, compare = ItemCompare.Always) {
            title("Lantern Blade"); subtitle("Sword"); separator(); stat("Damage", 12); flavour("Still warm.")
        }
        MinimapFrame(Modifier.offset(16f, 16f).width(160f).height(160f), heading = 30f, markers = markers)
        Notifications(notifications, Modifier.offset(x = 520f, y = 16f), width = 264f)
        Subtitles(subtitles, Modifier.offset(y = 480f).width(800f))
        DamageNumberLayer(numbers)
        Markers(WorldProjection.screen) { marker("mill", 250f, 150f, 40f, "Old mill"); marker("cave", 900f, 300f, 80f, "Cave") }
        Objectives(Modifier.offset(560f, 400f)) {
            quest("lantern") { title("The lost lantern"); step("Search the mill", progress = ObjectiveProgress(1, 3)) }
        }
    }
    notifications.post("Quest updated", "Find the lost lantern")
    subtitles.add(SubtitleLine("The lantern was last seen by the old mill.", speaker = "Mira"))
    numbers.spawn(42, 330f, 300f)
    chat.receive("The mill is north of the river.", "Mira")
    // Fires slot 1, the potion slot that carries the cooldown.
    hotbar.use(1)
    reticle.hostile = true
    reticle.hit(kill = true)
    numbers.spawn(128, 430f, 260f, critical = true)
    // Twenty frames give the launched effects and animations time to run before the single draw.
    repeat(20) { scene.frame() }
    val canvas = ImageCanvas(800, 600)
    // The canvas is filled first, so the scene is drawn over a known background rather than over
    // the canvas's initial pixels.
    canvas.rect(Rect(0f, 0f, 800f, 600f), Colour(0xFF506070))
    scene.draw(canvas)
    // save returns the written file, and its absolute path is printed.
    println(canvas.save(File("target/example.png")).absolutePath)
}
