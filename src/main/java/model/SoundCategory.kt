/*
 * A titled group of sounds, shown as one row over a grid.
 */
package model

data class SoundCategory(val title: String, val items: ArrayList<SoundItem>)
