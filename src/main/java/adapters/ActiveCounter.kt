/*
 * Reads and writes go straight through to the adapter's companion, so no second count is ever
 * kept.
 */
package adapters

import ui.adapter.SoundAdapter

/**
 * The number of sounds playing. It is ui.adapter.SoundAdapter's selectedCount, so the five-sound
 * limit and the badge read the same value.
 */
object ActiveCounter {
    var count: Int
        get() = SoundAdapter.companion.selectedCount
        set(value) {
            SoundAdapter.companion.selectedCount = value
        }
}
