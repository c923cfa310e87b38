// Stand-in for the host's ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

// What the player does to blocks and with items on the server, reached by the client's clicks.
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Using a block: RightClickBlock first (cancelling it gives its cancellation result), then the
     * block's own use. Using the held item is the client's next step (useItem) when this passes.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(hit.m_82425_());
        return state.m_60734_().m_6227_(state, level, hit.m_82425_(), player, hand, hit);
    }

    /** Using the held item (unless it is cooling down); the item's result replaces the held stack. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || player.m_36335_().isOnCooldown(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> out = stack.m_41720_().m_7203_(player.m_284548_(), player, hand);
        if (out.object() != stack) player.setItemInHand(hand, out.object());
        return out.result();
    }

    /** Hitting a block: LeftClickBlock; in creative the block then breaks at once. False when cancelled. */
    public boolean hitBlock(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face))) return false;
        if (player.m_150110_().f_35937_) destroyBlock(pos);
        return true;
    }

    /** Breaking a block: BlockEvent.BreakEvent, then (unless cancelled) the block is destroyed. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        return level.m_46953_(pos, !player.m_150110_().f_35937_, player);
    }
}
