/*
 * An immutable x, y pair of floats, equal when both coordinates match.
 */
package geometry

data class FloatPoint(val x: Float, val y: Float)
