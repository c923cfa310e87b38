/*
 * Draws a timed black overlay over the whole HUD from the level's game time, following the
 * fade-in, hold and fade-out lengths of the last BlackoutPacket received. accept records the start
 * tick and the packet, and each GUI render works out the current opacity, resetting start to -1
 * once the fade-out ends.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.BlackoutPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fades the screen to black, holds it, and fades back, timed by a
 * {@link BlackoutPacket}. The world keeps going underneath.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class Blackout {

    /** The tick this began. -1 when there is nothing going on. */
    private static long start = -1;
    /**
     * A newer packet replaces this one and restarts the timing from its own arrival.
     */
    private static BlackoutPacket current;

    private Blackout() {}

    public static void accept(BlackoutPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        start = level.m_46467_();
        current = packet;
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (start < 0 || level == null || current == null) return;

        float t = level.m_46467_() - start + event.getPartialTick();
        // Lengths of zero are raised to one tick so the divisions below stay defined.
        float in = Math.max(1, current.fadeIn());
        float out = Math.max(1, current.fadeOut());

        float alpha;
        // With fadeIn 20, hold 40 and fadeOut 20, alpha is 0.5 at tick 10, 1 from tick 20 to 60,
        // 0.5 at tick 70, and the blackout ends at tick 80.
        if (t < in) alpha = t / in;
        else if (t < in + current.hold()) alpha = 1;
        else {
            alpha = 1 - (t - in - current.hold()) / out;
            if (alpha <= 0) { start = -1; return; }
        }

        GuiGraphics g = event.getGuiGraphics();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 1000);  // over the rest of the hud
        // The clamp keeps the alpha byte within 0 to 255.
        int a = (int) (Mth.m_14036_(alpha, 0, 1) * 255);
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), a << 24);
        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears any blackout so it does not carry into the next world.
        start = -1;
    }
}
