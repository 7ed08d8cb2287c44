/*
 * Equality and hashCode use only the constructor fields, so toggling isSelected never changes
 * them.
 */
package model

/**
 * One ambient sound: its title, picture and raw sound resource. isSelected is true while it plays.
 */
data class SoundItem(
    val title: String,
    val imageRes: Int,
    val soundId: Int,
    val volume: Double,
    val balance: Double,
    val effect: String
) {
    var isSelected = false
}
