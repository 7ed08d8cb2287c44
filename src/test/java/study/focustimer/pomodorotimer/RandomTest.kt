/*
 * Checks the random helpers against a second java.util.Random with the same seed, which reproduces
 * the exact values they draw. It also checks the Topics future on a device without AdServices.
 */
package study.focustimer.pomodorotimer

import ads.topics.TopicsManagerFutures
import app.random.FloatRandomizer
import app.random.RandomPolarGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class RandomTest {
    /** Job 15: the Topics API future is null where the device has no AdServices. */
    @Test
    fun topicsAreNullWithoutAdServices() {
        assertNull(TopicsManagerFutures.from(app))
    }

    /** Job 16: a range draws min + u * (max - min); a null max gives min itself. */
    @Test
    fun floatRandomizerRanges() {
        val randomizer = FloatRandomizer(Random(7))
        randomizer.setFirstRange(2f, 6f)
        randomizer.setSecondRange(3f, null)
        // Random(7) repeats the randomizer's draw: 2 + 4u, with u its first float, so the result
        // lies between 2 and 6.
        assertEquals(2f + 4f * Random(7).nextFloat(), randomizer.nextFirst(), 1e-6f)
        assertEquals(3f, randomizer.nextSecond())
    }

    /** Job 17: points from radius then angle, negative radii clamp to 0, jitter within 20 %. */
    @Test
    fun polarGenerator() {
        val clamped = RandomPolarGenerator(Random(3))
        clamped.setRadiusMin(-2f)
        clamped.setRadiusMax(-1f)
        // Both bounds below 0 clamp, so the radius is exactly 0.
        assertEquals(0f, clamped.nextRadius())
        val generator = RandomPolarGenerator(Random(3))
        generator.setRadiusMin(1f)
        generator.setRadiusMax(3f)
        generator.setAngleMin(0.0)
        generator.setAngleMax(PI)
        // The reference draws the radius first, then the angle, matching nextPoint. With u = 0.5,
        // the radius is 2, and at angle PI/2 the point is (0, 2).
        val reference = Random(3)
        val radius = 1f + reference.nextFloat() * 2f
        val angle = reference.nextDouble() * PI
        val point = generator.nextPoint()
        assertEquals(radius * cos(angle).toFloat(), point.x, 1e-5f)
        assertEquals(radius * sin(angle).toFloat(), point.y, 1e-5f)
        generator.setAngleMax(null)
        // With no angle max, the angle is exactly angleMin, here 0.
        assertEquals(0.0, generator.nextAngle(), 0.0)
        val jitter = generator.nextJitter()
        assertTrue(jitter >= 0.8f && jitter < 1.2f)
    }
}
