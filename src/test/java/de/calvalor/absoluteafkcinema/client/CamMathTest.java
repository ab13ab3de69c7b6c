/*
 * Pins CamMath to the game's angle conventions and checks each helper against its inverse: lookAt
 * against fromRotation, direction against angleOf, plus leftOf, wrapRadians, the easings and
 * vector lerp. Directions are compared within 1.0E-4 by distance rather than by component.
 */
package de.calvalor.absoluteafkcinema.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CamMathTest {

    private static void assertVec(Vec3 expected, Vec3 actual) {
        // The message is built lazily, only when the assertion fails.
        assertTrue(expected.distanceTo(actual) < 1.0E-4, () -> "expected " + expected + " but was " + actual);
    }

    @Test
    void lookAtAndFromRotationAgreeInTheGamesAngles() {
        // Yaw 0 looks toward +Z, 90 toward -X; positive pitch looks down.
        assertEquals(0f, CamMath.lookAt(Vec3.ZERO, new Vec3(0, 0, 5))[0], 1.0E-4);
        // A target at -X gives yaw 90 because lookAt takes atan2 of -x over z.
        assertEquals(90f, CamMath.lookAt(Vec3.ZERO, new Vec3(-5, 0, 0))[0], 1.0E-4);
        // Three down and three ahead: -atan2(-3, 3) is 45 degrees, positive because positive pitch
        // looks down.
        assertEquals(45f, CamMath.lookAt(Vec3.ZERO, new Vec3(0, -3, 3))[1], 1.0E-4);
        Vec3 from = new Vec3(3, 70, -2);
        for (Vec3 to : new Vec3[]{new Vec3(-4, 60, 9), new Vec3(10, 75, -20), new Vec3(3.5, 80, -2)}) {
            float[] rot = CamMath.lookAt(from, to);
            // lookAt then fromRotation must give back the unit direction to the target, including
            // a target almost straight above.
            assertVec(to.subtract(from).normalize(), CamMath.fromRotation(rot[0], rot[1]));
        }
    }

    @Test
    void directionPointsTheWayItsAngleWasReadFrom() {
        for (Vec3 v : new Vec3[]{new Vec3(1, 0, 0), new Vec3(-2, 0, 3), new Vec3(0.5, 0, -4)}) {
            // At elevation 0, direction of angleOf(v) must reproduce the normalized horizontal v.
            Vec3 flat = CamMath.direction(CamMath.angleOf(v), 0);
            assertVec(v.normalize(), flat);
            Vec3 raised = CamMath.direction(CamMath.angleOf(v), Math.toRadians(30));
            // At 30 degrees elevation the y component is sin 30 = 0.5, and the length stays 1.
            assertEquals(0.5, raised.y, 1.0E-9);
            assertEquals(1.0, raised.length(), 1.0E-9);
        }
        // Left of looking toward +Z (south) is +X (east), and it stays horizontal.
        assertVec(new Vec3(1, 0, 0), CamMath.leftOf(new Vec3(0, 0, 2)));
        // The y of 0.5 is dropped: leftOf builds (z, 0, -x), here (0, 0, -1), before normalizing.
        assertVec(new Vec3(0, 0, -1), CamMath.leftOf(new Vec3(1, 0.5, 0)));
    }

    @Test
    void wrapRadiansTakesTheShortWayRound() {
        // 3pi/2 plus pi is 5pi/2; modulo 2pi gives pi/2, and subtracting pi gives -pi/2.
        assertEquals(-Math.PI / 2, CamMath.wrapRadians(3 * Math.PI / 2), 1.0E-9);
        assertEquals(Math.PI / 2, CamMath.wrapRadians(-3 * Math.PI / 2), 1.0E-9);
        assertEquals(0.25, CamMath.wrapRadians(0.25 + 4 * Math.PI), 1.0E-9);
        // pi lies at the open end of [-pi, pi), so it maps to -pi.
        assertEquals(-Math.PI, CamMath.wrapRadians(Math.PI), 1.0E-9);
    }

    @Test
    void easingsStayOnTheUnitRangeAndMeetItsEnds() {
        for (double t : new double[]{-0.5, 0, 1, 1.5}) {
            // Inputs at or below 0 clamp to 0 and inputs at or above 1 clamp to 1, so every easing
            // must hit the matching end.
            double end = t <= 0 ? 0 : 1;
            assertEquals(end, CamMath.smooth(t), 1.0E-12);
            assertEquals(end, CamMath.smoother(t), 1.0E-12);
            assertEquals(end, CamMath.easeIn(t), 1.0E-12);
            assertEquals(end, CamMath.easeOut(t), 1.0E-12);
        }
        assertEquals(0.5, CamMath.smoother(0.5), 1.0E-12);
        // easeIn lags below the straight line at 0.3 (0.09), easeOut runs ahead (0.51).
        assertTrue(CamMath.easeIn(0.3) < 0.3 && CamMath.easeOut(0.3) > 0.3);
        assertVec(new Vec3(1, 2, 3), CamMath.lerp(Vec3.ZERO, new Vec3(2, 4, 6), 0.5));
    }
}
