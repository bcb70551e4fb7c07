package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import dev.ixrotix.composegl.ui.animation.Animatable
import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.Easings
import dev.ixrotix.composegl.ui.animation.FloatVectoriser
import dev.ixrotix.composegl.ui.animation.Tween
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.animation.wait
import dev.ixrotix.composegl.ui.layout.Arrangement
import dev.ixrotix.composegl.ui.layout.Column
import dev.ixrotix.composegl.ui.layout.HorizontalAlignment
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.alpha
import dev.ixrotix.composegl.ui.modifier.clickable
import dev.ixrotix.composegl.ui.modifier.offset
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.skin.styled
import dev.ixrotix.composegl.ui.widget.DisableSelection
import dev.ixrotix.composegl.ui.widget.Text

/**
 * Remember a notification stack. Uses `clock = Clock.ui` by default.
 */
@Composable
fun rememberNotifications(
    capacity: Int = 3,
    holdMillis: Int = 2600,
    backlog: Int = 32,
    clock: Clock? = Clock.ui,
): NotificationQueue = remember(capacity, holdMillis, backlog, clock) {
    // Changing any of these parameters replaces the queue with a new instance.
    NotificationQueue(capacity, holdMillis, backlog, clock)
}

/**
 * The on-screen toast stack. Renders the queue's visible notifications plus an
 * "and N more" overflow line while notifications are waiting.
 *
 * Each toast fades and slides in (~180ms ease-out), holds, then fades+slides out (~160ms ease-in)
 * once it is leaving.
 *
 * Theme via `notification.*`: see [NotificationQueue] docs and [Notification.style].
 */
@Composable
fun Notifications(
    queue: NotificationQueue,
    modifier: Modifier = Modifier,
    style: String? = "notification",
    slide: Float = 28f,
    width: Float = 0f,
    dismissOnClick: Boolean = true,
) {
    Column(modifier, Arrangement.spacedBy(8f)) {
        for (n in queue.shown) {
            // Keying on the notification keeps each card's animation and effects attached to it as
            // others leave the list; without the key, a card's state would carry over to whichever
            // notification takes its position.
            key(n) {
                NotificationCard(queue, n, n.style ?: style, slide, width, dismissOnClick)
            }
        }
        if (queue.waiting > 0) {
            val m = styled(Modifier, "$style.more")
            Text(
                "and ${queue.waiting} more",
                if (width > 0f) m.width(width) else m,
                style = "$style.more",
            )
        }
    }
}

// One toast: fade + slide-in on mount, then dismissed after `holdMillis`. When the notification
// is flagged as leaving, it fades and slides out first and then vacates its slot via
// [NotificationQueue.retire].
@Composable
private fun NotificationCard(
    queue: NotificationQueue,
    n: Notification,
    style: String?,
    slide: Float,
    width: Float,
    dismissOnClick: Boolean,
) {
    val clocks = LocalClocks.current
    // Starting at 0 keeps the card hidden until the enter animation runs.
    val show = remember(clocks, queue.clock) { Animatable(0f, FloatVectoriser, queue.clock, clocks) }

    // Enter animation + auto-dismiss timer, once, on mount.
    LaunchedEffect(n) {
        show.animateTo(1f, Tween(EnterMillis, easing = Easings.easeOut))
        wait(clocks, queue.clock, queue.holdMillis)
        queue.dismiss(n)
    }

    // Leave: animate the card out and release the slot.
    LaunchedEffect(n, n.leaving) {
        if (!n.leaving) return@LaunchedEffect
        show.animateTo(0f, Tween(LeaveMillis, easing = Easings.easeIn))
        // The slot is released only after the fade-out finishes, so a leaving card keeps its place
        // until it is invisible.
        queue.retire(n)
    }

    val t = show.value
    // Offset and alpha follow the same progress: with slide 28, t=0 is 28 to the right and
    // transparent, t=0.5 is 14 and half opaque, and t=1 sits in place.
    var m = styled(Modifier.offset(x = slide * (1f - t)).alpha(t), style)
    // A width of 0 or less leaves the card at its natural width.
    if (width > 0f) m = m.width(width)
    if (dismissOnClick) m = m.clickable { queue.dismiss(n) }

    val body: @Composable () -> Unit = {
        Text(n.text, style = style)
        val d = n.detail
        if (d != null) Text(d, style = "$style.detail")
    }

    Column(m, horizontalAlignment = HorizontalAlignment.Start) {
        if (dismissOnClick) DisableSelection { body() } else body()
    }
}

/**
 * Enter and leave animation durations, in milliseconds.
 */
private const val EnterMillis: Int = 180
private const val LeaveMillis: Int = 160
