// Stand-in for the host's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Locale;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

// The player on the server. A death not undone by a handler is followed, 20 ticks on, by a respawn.
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (isDeadOrDying() && deathTime >= 20) respawn();
    }

    /** Puts the player in the level at the spot, moving it between levels when needed. */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        if (from != to) {
            from.removeEntity(this);
            setLevel(to);
        }
        m_7678_(x, y, z, yaw, pitch);
        if (from != to) {
            to.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
        }
        host.Shown.line("teleport", String.format(Locale.ROOT, "%s %.1f %.1f %.1f",
                to.m_46472_().m_135782_(), x, y, z));
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    /** Back to life at the respawn point if one can be stood at, else at the overworld spawn. */
    public void respawn() {
        ServerLevel level = f_8924_.m_129880_(respawnDimension);
        Vec3 at = null;
        if (level != null && respawnPosition != null)
            at = m_36130_(level, respawnPosition, respawnAngle, respawnForced, true).orElse(null);
        if (at == null) {
            level = f_8924_.m_129783_();
            BlockPos spawn = level.m_220360_();
            at = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        }
        m_21153_(m_21233_());
        m_36324_().m_38705_(20);
        f_19789_ = 0;
        m_20256_(Vec3.f_82478_);
        m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, respawnAngle, 0);
    }

    // ---- saving: the level it is in (read back by the host's login) and the respawn point

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        if (respawnPosition == null) return;
        tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        tag.m_128405_("SpawnX", respawnPosition.m_123341_());
        tag.m_128405_("SpawnY", respawnPosition.m_123342_());
        tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
        tag.m_128347_("SpawnAngle", respawnAngle);
        tag.m_128379_("SpawnForced", respawnForced);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128441_("SpawnX")) return;
        m_9158_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("SpawnDimension"))),
                new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ")),
                (float) tag.m_128459_("SpawnAngle"), tag.m_128471_("SpawnForced"), false);
    }

    /** Throws one (or all) of the main hand's items (the toss key). */
    public void dropSelected(boolean all) {
        ItemStack held = m_21205_();
        if (held.m_41619_()) return;
        ItemStack thrown = held.split(all ? held.m_41613_() : 1);
        // A toss that ItemTossEvent cancels leaves the items with the player.
        if (m_36176_(thrown, true) == null) held.setCount(held.m_41613_() + thrown.m_41613_());
    }

    /** Opens the provider's menu for this player and gives its id. */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
}
