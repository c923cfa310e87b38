package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.CamPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Sends a {@link CamPacket} to one player. */
public final class Cam
{
    private Cam()
    {
    }

    public static void send(final ServerPlayer p, final int mode, final Vec3 from, final Vec3 to,
            final int ticks)
    {
        ArgNetwork.toPlayer(p, CamPacket.of(mode, -1, from, to, ticks));
    }

    /** A camera shake. */
    public static void shake(final ServerPlayer p)
    {
        send(p, 7, Vec3.f_82478_, Vec3.f_82478_, 0);
    }

    /** The yaw of a look from one spot toward another. */
    public static float yaw(final Vec3 from, final Vec3 to)
    {
        final Vec3 d = to.m_82546_(from);
        // 57.29... is 180/π, turning radians into degrees. The 90 is subtracted so a look along +z
        // gives yaw 0: dz 1, dx 0 gives 90 - 90 = 0.
        return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875D) - 90F;
    }
}
