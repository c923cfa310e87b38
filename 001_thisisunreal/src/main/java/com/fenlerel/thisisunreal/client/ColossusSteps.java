package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.network.CamPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The giant walks and the world feels it. Each colossus's step index is derived from
 * its walked accumulator; whenever it advances while the colossus is moving, a
 * doubled thump plays at most 5 blocks from the player in the giant's direction, and
 * the camera shakes if the giant is close.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class ColossusSteps {
    /** entity id → last sampled step index */
    private static final Int2IntOpenHashMap STEPS = new Int2IntOpenHashMap();

    private ColossusSteps() {
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        Vec3 you = mc.f_91074_.m_20182_();
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof Colossus colossus)) {
                continue;
            }
            // Each variant has its own gait: the Ruptured strides faster than the Drowned.
            float rate = colossus.variant() == 1 ? 0.2F : 0.09F;
            // The index rises once for every π of walked × rate, offset by half a step. That is
            // one step per about 35 walked for the Drowned and about 15.7 for the Ruptured.
            int steps = Mth.m_14143_((colossus.walked * rate - (float) Math.PI / 2.0F) / (float) Math.PI);
            // MIN_VALUE marks a colossus not seen before, so its first sample is only recorded and
            // never plays a step.
            int was = STEPS.getOrDefault(colossus.m_19879_(), Integer.MIN_VALUE);
            STEPS.put(colossus.m_19879_(), steps);
            // A step plays only when the index rose. A pace under 0.01 counts as standing still.
            if (was == Integer.MIN_VALUE || steps <= was || colossus.pace < 0.01F) {
                continue;
            }
            // Restage the footfall at most 5 blocks from the player, toward the colossus,
            // at the player's height.
            Vec3 ground = new Vec3(colossus.m_20185_(), you.f_82480_, colossus.m_20189_());
            double far = ground.m_82554_(you);
            // Closer than one block, the sound plays at the player. Otherwise the offset is cut to
            // at most 5 blocks; for example, a giant 80 blocks off is heard 5 blocks away in its
            // direction.
            Vec3 toward = far < 1.0 ? Vec3.f_82478_ : ground.m_82546_(you).m_82490_(Math.min(far, 5.0) / far);
            Vec3 at = you.m_82549_(toward);
            // 1.25 − far/260 clamped to 0.45..1: full volume up to 65 blocks, the 0.45 floor from
            // 208 blocks on.
            float loud = (float) Mth.m_14008_(1.25 - far / 260.0, 0.45, 1.0);
            SoundEvent boom = ModSounds.COLOSSUS_STEP.get();
            float pitch = (colossus.variant() == 1 ? 0.8F : 0.95F) + mc.f_91074_.m_217043_().m_188501_() * 0.1F;
            for (int i = 0; i < 2; i++) {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, boom, SoundSource.HOSTILE, loud, pitch, false);
            }
            if (far < 160.0) { // close enough: the screen carries the beat
                HoldCam.accept(CamPacket.of(7, 0, Vec3.f_82478_, Vec3.f_82478_, 0));
            }
        }
        // Every 200 ticks of the world's counter, ids that no longer resolve to an entity are
        // dropped so the map does not grow.
        if (mc.f_91073_.m_46467_() % 200L == 0L) {
            STEPS.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        STEPS.clear(); // entity ids belong to the old session
    }
}
