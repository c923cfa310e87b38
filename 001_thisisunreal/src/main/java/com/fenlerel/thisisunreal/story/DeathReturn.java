package com.fenlerel.thisisunreal.story;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.network.BlackoutPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Dying in one of this mod's dimensions sends the player back to where they came into it, at full health. The
 *  entrance moves along when the player jumps far within that dimension. Deaths in the mind are left alone. */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class DeathReturn
{
    /** How far a player may move between ticks before that spot counts as a new entrance. */
    private static final double MOVED = 32D;

    private record Arrival(ResourceKey<Level> where, Vec3 at, float yaw, float pitch)
    {
    }

    /**
     * Keyed by player UUID; both entries are dropped on logout and rebuilt on login.
     */
    private static final Map<UUID, Arrival> ARRIVED = new HashMap<>();
    private static final Map<UUID, Vec3> LAST = new HashMap<>();

    private DeathReturn()
    {
    }

    private static boolean ours(final ResourceKey<Level> where)
    {
        // Any dimension in the mod namespace counts, the mind included.
        return where.m_135782_().m_135827_().equals("thisisunreal");
    }

    private static void arrived(final ServerPlayer p)
    {
        if (ours(p.m_9236_().m_46472_()))
        {
            ARRIVED.put(p.m_20148_(),
                    new Arrival(p.m_9236_().m_46472_(), p.m_20182_(), p.m_146908_(), p.m_146909_()));
        }
        else
        {
            // Leaving for a dimension outside the mod forgets the entrance, so deaths there
            // proceed normally.
            ARRIVED.remove(p.m_20148_());
        }
        LAST.put(p.m_20148_(), p.m_20182_());
    }

    // Entering a dimension marks where the player came in.
    @SubscribeEvent
    public static void onChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent ev)
    {
        if (ev.getEntity() instanceof ServerPlayer p)
        {
            arrived(p);
        }
    }

    // Logging in marks where the player came in.
    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent ev)
    {
        if (ev.getEntity() instanceof ServerPlayer p)
        {
            arrived(p);
        }
    }

    @SubscribeEvent
    public static void onTick(final TickEvent.PlayerTickEvent ev)
    {
        if (ev.phase != TickEvent.Phase.END || !(ev.player instanceof ServerPlayer p))
        {
            return;
        }
        final Vec3 was = LAST.get(p.m_20148_());
        final Arrival in = ARRIVED.get(p.m_20148_());
        // ResourceKeys are interned, so != compares dimensions.
        if (was == null || in == null || in.where != p.m_9236_().m_46472_())
        {
            // With no entrance, one is recorded only inside a mod dimension. A stale entrance is
            // replaced, and otherwise only the last position was missing.
            if (in == null ? ours(p.m_9236_().m_46472_()) : in.where != p.m_9236_().m_46472_())
            {
                arrived(p);
            }
            else
            {
                LAST.put(p.m_20148_(), p.m_20182_());
            }
            return;
        }
        // In the mind, large jumps never move the entrance.
        if (p.m_9236_().m_46472_() == Mind.MIND || was.m_82554_(p.m_20182_()) <= MOVED)
        {
            LAST.put(p.m_20148_(), p.m_20182_());
        }
        else
        {
            // Jumped far within the same dimension: that spot is the new entrance.
            arrived(p);
        }
    }

    // Cancels the death and sends the player back to where they came in.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(final LivingDeathEvent ev)
    {
        if (!(ev.getEntity() instanceof ServerPlayer p) || !ours(p.m_9236_().m_46472_()))
        {
            return;
        }
        if (p.m_9236_().m_46472_() == Mind.MIND)
        {
            return;
        }
        final Arrival in = ARRIVED.get(p.m_20148_());
        // If the entrance belongs to another dimension, the death goes ahead.
        if (in == null || in.where != p.m_9236_().m_46472_())
        {
            return;
        }
        final ServerLevel level = p.f_8924_.m_129880_(in.where);
        if (level == null)
        {
            return;
        }
        // Cancelled only once the target level exists; otherwise it stays a normal death.
        ev.setCanceled(true);
        // Restore the player before moving them back.
        p.m_21153_(p.m_21233_());
        p.m_20095_();
        p.m_36324_().m_38705_(20);
        p.f_19789_ = 0F;
        p.m_20256_(Vec3.f_82478_);
        p.m_8127_();
        p.m_8999_(level, in.at.f_82479_, in.at.f_82480_, in.at.f_82481_, in.yaw, in.pitch);
        // Without this, the next tick would measure the jump back as over MOVED and record the
        // entrance again.
        LAST.put(p.m_20148_(), in.at);
        ArgNetwork.toPlayer(p, new BlackoutPacket(0, 12, 25));
        StoryLog.debug("{} died in {}: back where they came in", p.m_36316_().getName(), in.where.m_135782_());
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent ev)
    {
        ARRIVED.remove(ev.getEntity().m_20148_());
        LAST.remove(ev.getEntity().m_20148_());
    }
}
