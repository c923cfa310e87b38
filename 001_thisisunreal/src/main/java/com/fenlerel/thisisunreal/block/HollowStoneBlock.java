/*
 * Defines a block that is drawn as nothing and has an empty outline, yet returns full-cube
 * collision and full-cube shapes from m_7952_, so entities run into an unseen solid wall. Each
 * Forge particle hook returns true, which reports the effect as handled, so the default running,
 * landing, hit and destroy particles are not spawned. The hit and destroy hooks live in a
 * client-only extension handed to the consumer.
 */
package com.fenlerel.thisisunreal.block;

import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;

/**
 * Invisible, unbreakable block: it has no outline and is not rendered, but keeps a full
 * collision and occlusion shape and produces no particles.
 */
public class HollowStoneBlock extends Block {

    public HollowStoneBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283927_)
                .m_60913_(-1f, 3_600_000f)
                .m_222994_()
                .m_60918_(SoundType.f_154678_)
                .m_60924_((s, l, p) -> false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE stops the model from being drawn, but the collision and the other shapes below
        // still apply in full.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An empty outline leaves nothing to select or outline, even though the collision shape
        // below is a full cube.
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Full-cube collision, so entities are stopped at the block's bounds.
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83144_();
    }

    /** Suppresses running particles. */
    @Override
    public boolean addRunningEffects(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Returning true marks the effect as done, so the default sprint particles are skipped.
        return true;
    }

    /** Suppresses landing particles. */
    @Override
    public boolean addLandingEffects(BlockState state, ServerLevel level, BlockPos pos,
            BlockState entityState, LivingEntity entity, int particles) {
        // The particle count argument is ignored, because nothing is spawned.
        return true;
    }

    /** No hit or break particles. */
    @Override
    public void initializeClient(Consumer<IClientBlockExtensions> consumer) {
        // Both overrides return true, so hitting or breaking the block produces no particles on
        // the client.
        consumer.accept(new IClientBlockExtensions() {
            @Override
            public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
                return true;
            }

            @Override
            public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
                return true;
            }
        });
    }
}
