package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.CamPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The held camera, driven by CamPacket. Kind 0 is off, 8 is the fall cam; 5 and 7 only trigger the hit jolt and the quake. */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class HoldCam {

    private HoldCam() {
    }

    private static int kind = 0;
    private static Vec3 from = Vec3.f_82478_;
    private static Vec3 to = Vec3.f_82478_;
    private static long start;
    private static int ticks = 1;

    public static void accept(CamPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Kinds 5 and 7 return before kind is touched, so a shot already running carries on
        // through a hit or quake.
        if (packet.kind() == 5) {                     // a hit landed: jolt the view
            hitAt = mc.f_91073_ == null ? hitAt : mc.f_91073_.m_46467_();
            Fx.blow(0.8F);
            return;
        }
        if (packet.kind() == 7) {                     // start the quake
            shakeAt = mc.f_91073_ == null ? shakeAt : mc.f_91073_.m_46467_();
            return;
        }
        // Without a level the shot stays off, which keeps the level lookup below from ever running
        // on null.
        kind = mc.f_91073_ == null ? 0 : packet.kind();
        if (kind == 0) {
            return;
        }
        from = packet.from();
        to = packet.to();
        // Zero or negative ticks become 1, so the divisions by ticks in fallen, position, yaw and
        // pitch never divide by zero.
        ticks = Math.max(1, packet.ticks());
        start = mc.f_91073_.m_46467_();
        if (kind == 8 && mc.f_91074_ != null) {
            // Without a player fellYaw keeps whatever the previous fall cam left.
            fellYaw = mc.f_91074_.m_146908_();
        }
    }

    public static boolean active() {
        return kind != 0;
    }

    /** True while the camera owns the view — the held hand is not drawn over it. */
    public static boolean movesView() {
        return kind == 2 || kind == 8;
    }

    private static float fallen(float partialTick) {
        float s = Mth.m_14036_(time(partialTick) / ticks, 0.0F, 1.0F);
        // Ease-in: halfway through the fall only a quarter of the distance is covered.
        return s * s;
    }

    /** Linear fade from 1 to 0 over the given ticks after the tick at; 0 outside that span or without a level. */
    private static float fading(long at, float ticks, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0.0F;
        }
        // The never-sentinels are -2^62, so this difference stays inside a long and lands far
        // above any fade length, giving 0; Long.MIN_VALUE would overflow here.
        float since = mc.f_91073_.m_46467_() - at + partialTick;
        return since < 0.0F || since > ticks ? 0.0F : 1.0F - since / ticks;
    }

    /** Strength of the hit jolt, fading over 12 ticks. */
    private static float jolt(float partialTick) {
        return fading(hitAt, 12.0F, partialTick);
    }

    /** game tick of the last quake, far in the past for never */
    private static long shakeAt = -4611686018427387904L;

    /** Strength of the quake, fading over 8 ticks. */
    public static float quake(float partialTick) {
        return fading(shakeAt, 8.0F, partialTick);
    }

    /** current game time including the partial tick */
    public static float quakeTime(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0.0F : mc.f_91073_.m_46467_() + partialTick;
    }

    /** game tick of the last hit, far in the past for never */
    private static long hitAt = -4611686018427387904L;

    private static float time(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0.0F : mc.f_91073_.m_46467_() - start + partialTick;
    }

    /** The player's yaw when the fall cam started. */
    private static float fellYaw;

    public static Vec3 position(float partialTick) {
        if (kind == 8) {                                    // fall cam
            float s = fallen(partialTick);
            // the crashing floor: a bounded jolt right at impact, nothing once settled
            float since = time(partialTick) - ticks;
            // A single sine bump over the 4 ticks after the fall ends, peaking at 0.06 up at tick
            // 2.
            double crash = since > 0.0F && since < 4.0F ? Mth.m_14031_(since / 4.0F * (float) Math.PI) * 0.06 : 0.0;
            return from.m_165921_(to, s).m_82520_(0.0, crash, 0.0);
        }
        float t = time(partialTick);
        float z = Mth.m_14036_(t / ticks, 0.0F, 1.0F);
        // Smoothstep easing: z 0.25 gives 0.156, z 0.5 gives 0.5, and the ends have no speed.
        float s = z * z * (3.0F - 2.0F * z);
        Vec3 base = from.m_165921_(to, s);
        // the hit jolt: a shake that dies in 12 ticks, off three out-of-phase waves
        float jolt = jolt(partialTick);
        base = base.m_82520_(
                Mth.m_14031_(t * 9.1F) * 0.12 * jolt,
                Mth.m_14031_(t * 7.3F) * 0.10 * jolt,
                Mth.m_14089_(t * 8.2F) * 0.12 * jolt);
        // a vertical arc across the move
        return base.m_82520_(0.0, Mth.m_14031_(z * (float) Math.PI) * 1.3, 0.0);
    }

    public static float yaw(float partialTick) {
        if (kind == 8) {                                    // fall cam: a slow drift, not a whip pan
            return fellYaw + 12.0F * fallen(partialTick);
        }
        Vec3 d = to.m_82546_(from);
        // look back against the direction of travel, turning 400 degrees over the shot
        float s = Mth.m_14036_(time(partialTick) / ticks, 0.0F, 1.0F);
        // 57.295776 is degrees per radian. s adds up to 400 by the end, so the shot closes 40
        // degrees past one full turn.
        return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.295776F) - 90.0F + 180.0F + s * 400.0F;
    }

    public static float pitch(float partialTick) {
        if (kind == 8) {                                    // fall cam: tilt over as the fall progresses
            return -78.0F * fallen(partialTick);
        }
        float z = Mth.m_14036_(time(partialTick) / ticks, 0.0F, 1.0F);
        // one full nod over the shot
        return Mth.m_14031_(z * (float) Math.PI * 2.0F) * 55.0F;
    }

    /** Rolls the view during the fall cam. */
    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        if (kind == 8) {
            // The roll grows to 24 degrees by the end of the fall.
            event.setRoll(24.0F * fallen((float) event.getPartialTick()));
        }
    }

    /** attack, use and pick are cancelled without a swing while the camera is active */
    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active()) {
            return;
        }
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    /** the held hand is not drawn while the camera owns the view */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (movesView()) {
            event.setCanceled(true);
        }
    }

    /** the jolt as a red flash over the screen */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        float jolt = jolt(event.getPartialTick());
        if (jolt <= 0.0F) {
            return;
        }
        // A full jolt gives alpha 150 and a half jolt about 37. The alpha goes in the top byte
        // over the 0x900000 red.
        int alpha = (int) (jolt * jolt * 150.0F);
        event.getGuiGraphics().m_280509_(0, 0, event.getGuiGraphics().m_280182_(), event.getGuiGraphics().m_280206_(), alpha << 24 | 0x900000);
    }

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!active()) {
            return;
        }
        // no movement input while the camera is active
        event.getInput().f_108567_ = 0.0F;
        event.getInput().f_108566_ = 0.0F;
        event.getInput().f_108568_ = false;
        event.getInput().f_108569_ = false;
        event.getInput().f_108570_ = false;
        event.getInput().f_108571_ = false;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resetting kind also ends the click and movement blocking.
        kind = 0;
        // never let a timestamp from an earlier game meet a fresh tick counter
        shakeAt = -4611686018427387904L;
        hitAt = -4611686018427387904L;
    }
}
