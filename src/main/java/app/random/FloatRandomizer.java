/*
 * Draws floats from two independently set ranges, each fixed at its minimum while its maximum is
 * null, or uniform between minimum and maximum otherwise.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class FloatRandomizer {
    private final Random random;
    private float firstMin;
    private Float firstMax;
    private float secondMin;
    private Float secondMax;

    public FloatRandomizer(Random random) {
        Intrinsics.checkNotNullParameter(random, "random");
        this.random = random;
    }


    public final float nextFirst() {
        float value;
        if (this.firstMax == null) {
            value = this.firstMin;
        } else {
            // nextFloat lies in [0, 1), so min 2 and max 5 give values in [2, 5); before
            // setFirstRange runs, min is 0 and max is null, so 0 is returned.
            value = this.random.nextFloat() * (this.firstMax - this.firstMin) + this.firstMin;
        }

        return value;
    }

    public final float nextSecond() {
        float value;
        if (this.secondMax == null) {
            value = this.secondMin;
        } else {
            value = this.random.nextFloat() * (this.secondMax - this.secondMin) + this.secondMin;
        }

        return value;
    }




    public final void setFirstRange(float min, Float max) {
        this.firstMin = min;
        this.firstMax = max;
    }
    public final void setSecondRange(float min, Float max) {
        this.secondMin = min;
        this.secondMax = max;
    }
}
