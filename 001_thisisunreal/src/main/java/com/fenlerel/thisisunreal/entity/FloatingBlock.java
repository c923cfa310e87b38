package com.fenlerel.thisisunreal.entity;

import com.fenlerel.thisisunreal.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A block torn out of the world that drifts slowly upward without gravity or
 * collision, and despawns after {@link #LIFE} ticks. It is never saved.
 */
public class FloatingBlock extends Entity {

    /** The block state carried. */
    private static final EntityDataAccessor<BlockState> STATE =
            SynchedEntityData.m_135353_(FloatingBlock.class, EntityDataSerializers.f_135034_);

    /** Ticks after which the entity despawns. */
    private static final int LIFE = 700;

    public FloatingBlock(EntityType<? extends FloatingBlock> type, Level level) {
        super(type, level);
        // No physics and no gravity; the tick moves it by hand.
        f_19794_ = true;
        m_20242_(true);
    }

    /** Removes the block at the cell and spawns a drifting entity carrying its state. */
    public static void tearOut(ServerLevel level, BlockPos cell, BlockState state) {
        // Flag 2 only: clients get the change, neighbouring blocks get no update.
        level.m_7731_(cell, Blocks.f_50016_.m_49966_(), 2);

        FloatingBlock b = new FloatingBlock(ModEntities.FLOATING_BLOCK.get(), level);
        b.f_19804_.m_135381_(STATE, state);
        // Starting speed is 0.006 to 0.031 upward and within ±0.015 on each sideways axis.
        RandomSource r = level.m_213780_();
        // Bottom centre of the emptied cell.
        b.m_7678_(cell.m_123341_() + 0.5, cell.m_123342_(), cell.m_123343_() + 0.5, 0, 0);
        // Rises slowly, with a small random sideways drift.
        b.m_20334_((r.m_188500_() - 0.5) * 0.03, 0.006 + r.m_188500_() * 0.025,
                (r.m_188500_() - 0.5) * 0.03);
        level.m_7967_(b);
    }

    public BlockState state() { return f_19804_.m_135370_(STATE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Move by the velocity directly, without collision, and let it decay slowly.
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        // After 700 ticks, vertical speed is about 25% of its start and sideways speed about 3%.
        // Total rise is about 377 times the starting speed, roughly 2 to 12 blocks.
        m_20334_(v.f_82479_ * 0.995, v.f_82480_ * 0.998, v.f_82481_ * 0.995);
        // Removed on the server only, at tick 701; clients follow the removal.
        if (!m_9236_().f_46443_ && f_19797_ > LIFE)
            m_146870_();
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override
    protected void m_8097_() {
        // Stone until tearOut sets the real state.
        f_19804_.m_135372_(STATE, Blocks.f_50069_.m_49966_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Nothing is saved; a loaded one is removed.
        m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
