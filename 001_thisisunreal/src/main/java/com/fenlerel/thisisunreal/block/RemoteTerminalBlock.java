/*
 * Defines a horizontally facing terminal block. Placing it turns its front toward the player who
 * placed it. Using it opens RemoteScreen, but only on the client side; the server side just
 * consumes the interaction, so nothing else acts on the same click.
 */
package com.fenlerel.thisisunreal.block;

import com.fenlerel.thisisunreal.client.RemoteScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Horizontally facing remote terminal; using it opens the remote on the client. */
public class RemoteTerminalBlock extends HorizontalDirectionalBlock {

    public RemoteTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the starting value; placement through the method below replaces it.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The facing property must be declared here for the default state and the placement state
        // to be able to set it.
        builder.m_61104_(f_54117_);
    }

    /** Faces the placing player. */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The stored facing is the placer's horizontal direction turned round, so the front looks
        // back at the player who placed it.
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // DistExecutor keeps the client-only screen class from loading on a dedicated server.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RemoteScreen.open());
            // SUCCESS on the client marks the use as handled there once the screen has been asked
            // to open.
            return InteractionResult.SUCCESS;
        }
        // The server has nothing to do for this block, so it only consumes the interaction and
        // stops it from passing on to other handling.
        return InteractionResult.CONSUME;
    }
}
