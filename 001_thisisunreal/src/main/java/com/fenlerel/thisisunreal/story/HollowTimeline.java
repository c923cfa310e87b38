/*
 * Holds only constant timings for the cutscenes, with no state or behaviour; values are
 * milliseconds unless the name ends in _TICKS, as the note below says.
 */
package com.fenlerel.thisisunreal.story;

/**
 * Keyframe times of the cutscenes in milliseconds; the *_TICKS values are
 * lengths in ticks.
 */
public final class HollowTimeline {
    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static fields.
     */
    private HollowTimeline() {}

    public static final int GRAB = 480;
    public static final int NECK = 950;
    public static final int JAW = 1250;
    public static final int JAW_OPENING = 900;
    public static final int TENTACLES = 1750;
    public static final int TENTACLES_OUT = 1900;
    public static final int THROW = 4350;
    public static final int THROW_TIME = 380;
    public static final int BLACK = 5200;
    public static final int LIFT_TICKS = 122;
    public static final int EYES_OPEN = 2600;
    public static final int STAND = 6400;
    public static final int UP = 9800;
    /**
     * At Minecraft's usual 20 ticks per second, 198 ticks last 9.9 seconds, just after UP at 9800
     * ms.
     */
    public static final int WAKE_TICKS = 198;
    public static final int WANDER_TICKS = 1800;
    public static final int WANDER_EXTRA = 1;
    /**
     * Ascending times; the last three values also appear in JERKS, but 1100 does not.
     */
    public static final int[] SKIN = {1100, 1900, 2750, 3650};
    /**
     * Twelve times in ascending order; nothing here enforces that order.
     */
    public static final int[] JERKS = {950, 1350, 1700, 1900, 2250, 2600, 2750, 3150, 3400, 3650, 4000, 4300};
    public static final int PIG_DOWN = 4550;
    public static final int APPEARS = 4900;
    public static final int SOLID_FROM = 5600;
    /**
     * SOLID and SCREAM share 7400, so both fall on the same moment.
     */
    public static final int SOLID = 7400;
    public static final int SCREAM = 7400;
    public static final int RIP_TICKS = 148;
    public static final int CHASE_TICKS = 100;
    public static final int CLOSE_TIME = 650;
    public static final int TURN = 900;
    public static final int TURN_TIME = 1700;
    public static final int COMES = 1400;
    public static final int COMES_TIME = 4000;
    public static final int LOOK_DOWN = 5100;
    public static final int LOOK_DOWN_TIME = 1300;
    public static final int HAND = 7000;
    public static final int HAND_IN = 120;
    public static final int FINGERS = 100;
    public static final int YANK = 8150;
    public static final int YANK_TIME = 280;
    public static final int GONE = 8430;
    public static final int FINAL_TICKS = 218;
    public static final int HOME_EYES = 1700;
    public static final int HOME_STAND = 4600;
    public static final int HOME_UP = 8000;
    public static final int HOME_TICKS = 162;
}
