package dev.ixrotix.composegl.game

/**
 * When an [ItemCard] shows a comparison against another item.
 */
enum class ItemCompare { Always, Held, Toggled, Never }
