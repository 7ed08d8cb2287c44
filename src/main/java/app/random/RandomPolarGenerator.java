/*
 * Produces random points from a polar radius and angle, each fixed at its minimum while its
 * maximum is null or drawn uniformly between minimum and maximum, then converted to Cartesian
 * coordinates. It also supplies a jitter factor spread around upperBound.
 */
package app.random;

import java.util.Random;

import geometry.FloatPoint;

import kotlin.jvm.internal.Intrinsics;

public final class RandomPolarGenerator {
    private final Random random;
    private float radiusMin;
    private Float radiusMax;
    private float lowerBound;
    private float upperBound;
    private float damping;

    private double angleMin;
    private Double angleMax;


    public RandomPolarGenerator(Random random) {
        Intrinsics.checkNotNullParameter(random, "random");
        this.random = random;
        this.lowerBound = -1.0F;
        this.upperBound = 1.0F;
        this.damping = 0.2F;
    }

    public final float getLowerBound() {
        return this.lowerBound;
    }

    public final float nextJitter() {
        float offset = 2.0F * this.random.nextFloat() - 1.0F;
        // With the defaults upperBound 1 and damping 0.2, offset spans [-1, 1) and the result
        // spans [0.8, 1.2).
        return this.upperBound + this.damping * this.upperBound * offset;
    }

    public final double nextAngle() {
        double angle;
        if (this.angleMax == null) {
            angle = this.angleMin;
        } else {
            Intrinsics.checkNotNull(this.angleMax);
            angle = this.angleMin + this.random.nextDouble() * (this.angleMax - this.angleMin);
        }

        return angle;
    }

    public final float nextRadius() {
        float radius;
        if (this.radiusMax == null) {
            radius = this.radiusMin;
        } else {
            Intrinsics.checkNotNull(this.radiusMax);
            radius = this.radiusMin + this.random.nextFloat() * (this.radiusMax - this.radiusMin);
        }

        return radius;
    }

    public final FloatPoint nextPoint() {
        float radius = this.nextRadius();
        double angle = this.nextAngle();
        float cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);
        // Math.cos and Math.sin take radians, so angle limits must be set in radians; radius 2 at
        // angle 0 yields 2 and 0.
        return new FloatPoint(radius * cos, radius * sin);
    }

    public final void setAngleMax(Double max) {
        this.angleMax = max;
    }

    public final void setRadiusMax(Float max) {
        // Negative limits are clamped to 0 here and in setRadiusMin; a null max throws, so once
        // set, radiusMax cannot return to null through this setter.
        Intrinsics.checkNotNull(max);
        this.radiusMax = max < 0 ? 0f : max;
    }

    public final void setAngleMin(double min) {
        this.angleMin = min;
    }

    public final void setRadiusMin(float min) {
        this.radiusMin = min < 0 ? 0f : min;
    }
}
