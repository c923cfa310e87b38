package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Below;
import com.fenlerel.thisisunreal.story.Deep;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The deep's picture and sound (worldgen/Deep).
 *
 * In the deep a VHS post chain is drawn over the level, the fog turns black and
 * close (wider below the floor, the zone's own fog inside it), a dread loop swells
 * the further the player goes past the rim, and screams sound from the dark around
 * the player, more often and closer the deeper in. Below the floor the dread and
 * the screams stay silent.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class DeepScene {
    /** The VHS post chain drawn over the deep. */
    @Nullable
    private static PostChain tape;
    /**
     * -1 makes the first frame after a new chain always resize it.
     */
    private static int width = -1;
    private static int height = -1;
    /**
     * Once the chain throws, the tape stays off until logout clears this.
     */
    private static boolean failed;
    /**
     * The first cry comes after 400 ticks.
     */
    private static int nextScream = 40 * 10; // ticks until the deep lets out its next cry

    /** The dread loop while it plays. */
    @Nullable
    private static Dread dread;

    private DeepScene() {
    }

    static boolean here() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91073_.m_46472_() == Deep.DEEP;
    }

    /** Below the deep's floor. */
    static boolean below() {
        Minecraft mc = Minecraft.m_91087_();
        return here() && mc.f_91074_ != null && Below.below(mc.f_91074_.m_20182_());
    }

    /** How deep past the rim: 0 at x+=203 … full by x+=256. */
    private static float worse(LocalPlayer you) {
        double x = you.m_20185_() - Deep.ORIGIN.m_123341_();
        // Linear across 53 blocks: x = 229.5 past the origin gives 0.5.
        return (float) Math.max(0.0, Math.min(1.0, (x - 203.0) / 53.0));
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || !here() || failed) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Built lazily on the first frame in the deep and kept until logout.
            if (tape == null) {
                tape = new PostChain(mc.m_91097_(), mc.m_91098_(),
                        mc.m_91385_(), ThisIsUnreal.id("shaders/post/vhs.json"));
                width = -1;
                height = -1; // a fresh chain knows no framebuffer size
            }
            int w = mc.m_91268_().m_85441_();
            int h = mc.m_91268_().m_85442_();
            if (w != width || h != height) {
                tape.m_110025_(w, h);
                width = w;
                height = h;
            }
            tape.m_110023_(event.getPartialTick());
            mc.m_91385_().m_83947_(false); // rebind the main target after the post chain
        } catch (Exception e) {
            failed = true;
            ThisIsUnreal.LOGGER.warn("The deep's tape would not play: {}", e.toString());
        }
    }

    /** Fog is black everywhere in the deep. LOWEST, so it is set after other handlers. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        if (!here()) {
            return;
        }
        event.setRed(0.0F);
        event.setGreen(0.0F);
        event.setBlue(0.0F);
    }

    /** Receives canceled events too, so the deep's fog distances always apply: close
     *  above the floor, wider below it, and the zone's own fog inside the zone. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onFog(ViewportEvent.RenderFog event) {
        if (!here()) {
            return;
        }
        boolean under = below();
        // Above the floor the fog is 1.5 to 12; below it, 6 to 56. The zone then overrides both.
        event.setNearPlaneDistance(under ? 6.0F : 1.5F);
        event.setFarPlaneDistance(under ? 56.0F : 12.0F);
        if (ZeroScene.zone()) {
            event.setNearPlaneDistance(ZeroScene.fogNear());
            event.setFarPlaneDistance(ZeroScene.fogFar());
        }
        // The fog distances set here take effect only on a canceled event.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !here()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer you = mc.f_91074_;
        if (you == null || mc.m_91104_()) {
            return;
        }
        boolean under = below();
        float worse = worse(you);

        // The dread loop plays past the rim, above the floor, keyed to how deep in.
        if (worse > 0.0F && !under) {
            // A new loop is queued when none is held or the held one reports m_7801_.
            if (dread == null || dread.m_7801_()) {
                dread = new Dread();
                mc.m_91106_().m_120367_(dread);
            }
            dread.set(worse);
        } else if (dread != null) {
            // Cut right away, not faded, when the player is back inside the rim or below the
            // floor.
            dread.cut();
            dread = null;
        }

        if (under) {
            // no screams below the floor
            return;
        }
        // The deep lets out a cry somewhere around the player, at a distance.
        if (--nextScream <= 0) {
            RandomSource random = you.m_217043_();
            // 500 to 1399 ticks, scaled by 1 − 0.8·worse, so at worse = 1 it is 100 to 279 ticks.
            nextScream = (int) ((500 + random.m_188503_(900)) * (1.0F - worse * 0.8F)); // 25–70s, a fifth of that at the bottom
            double angle = random.m_188500_() * Math.PI * 2.0;
            // From 18 blocks at the rim down to 7 at full depth.
            double radius = 18.0F - worse * 11.0F; // closer as you march
            mc.f_91073_.m_7785_(you.m_20185_() + Math.cos(angle) * radius, you.m_20186_(), you.m_20189_() + Math.sin(angle) * radius,
                    ModSounds.DEEP_SCREAM.get(), SoundSource.AMBIENT, 1.0F, 0.85F + random.m_188501_() * 0.3F, false);
        }
    }

    /** The dread loop: volume and pitch follow how deep past the rim the player is. */
    private static final class Dread extends AbstractTickableSoundInstance {
        Dread() {
            super(ModSounds.DEEP_DREAD.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = 0.01F;
        }

        void set(float worse) {
            // worse^1.4, never below 0.01; worse 0.5 gives about 0.38. Pitch runs from 0.90 to
            // 1.05.
            this.f_119573_ = Math.max(0.01F, (float) Math.pow(worse, 1.4) * 1.00F);
            this.f_119574_ = 0.90F + worse * 0.15F; // the swell rises in pitch as it nears
        }

        void cut() {
            this.m_119609_();
        }

        @Override
        public void m_7788_() {
            if (!here()) { // stop on leaving the deep
                this.m_119609_();
            }
        }
    }

    /**
     * nextScream and the stored size are kept. A new chain resets the size on its own.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // A new session starts clean.
        if (dread != null) {
            dread.cut();
        }
        dread = null;
        if (tape != null) {
            tape.close();
        }
        tape = null;
        failed = false;
    }
}
