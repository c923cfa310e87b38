/*
 * Implements a pillar that records three seated parts as boolean blockstate properties.
 * Interaction on the server maps the held item to a socket with slotFor, seats it if empty by
 * setting the property, then reports status built from full and missing. Any other item, or a part
 * whose socket is already set, only reports status.
 */
package com.fenlerel.thisisunreal.block;

import com.fenlerel.thisisunreal.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A pillar with three sockets: graphics card, CPU and SSD. Right-click with a
 * part to seat it; the player is told what is still missing, or that the
 * pillar is full.
 */
public class TeleportSocketBlock extends Block {
	public static final BooleanProperty GPU = BooleanProperty.m_61465_("gpu");
	public static final BooleanProperty CPU = BooleanProperty.m_61465_("cpu");
	public static final BooleanProperty SSD = BooleanProperty.m_61465_("ssd");

	public TeleportSocketBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(f_49792_.m_61090_().m_61124_(GPU, false).m_61124_(CPU, false).m_61124_(SSD, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(GPU, CPU, SSD);
	}

	/** The socket a part goes into, or null if the item is not a part. */
	public static BooleanProperty slotFor(Item item) {
		// Items are matched by identity against the registered part items; anything else,
		// including an empty hand, returns null.
		if (item == ModItems.GRAPHICS_CARD.get()) return GPU;
		if (item == ModItems.CPU.get()) return CPU;
		if (item == ModItems.SSD.get()) return SSD;
		return null;
	}

	public static boolean full(BlockState state) {
		// True only when all three sockets are set.
		return state.m_61143_(GPU) && state.m_61143_(CPU) && state.m_61143_(SSD);
	}

	/** The names of the parts the pillar still needs, comma-separated. */
	public static Component missing(BlockState state) {
		MutableComponent out = Component.m_237119_();
		boolean first = true;
		// The fixed order GPU, CPU, SSD sets the order of names; with only the CPU seated the
		// result is the GPU item's name, ", ", then the SSD item's name.
		Object[][] parts = {
				{GPU, ModItems.GRAPHICS_CARD.get()}, {CPU, ModItems.CPU.get()}, {SSD, ModItems.SSD.get()}
		};
		for (Object[] p : parts) {
			if (!state.m_61143_((BooleanProperty) p[0])) {
				// The separator is added before every name except the first, so no trailing comma
				// appears; a full pillar yields an empty component.
				if (!first) out.m_130946_(", ");
				out.m_7220_(((Item) p[1]).m_41466_());
				first = false;
			}
		}
		return out;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hit) {
		ItemStack held = player.m_21120_(hand);
		BooleanProperty slot = slotFor(held.m_41720_());
		if (level.f_46443_) return InteractionResult.SUCCESS;
		// Seating needs a recognised part and an empty socket; a duplicate part falls through to
		// the status message and is not consumed.
		if (slot != null && !state.m_61143_(slot)) {
			// One item is taken from the held stack unless the player's f_35937_ ability flag is
			// set.
			if (!player.m_150110_().f_35937_) held.m_41774_(1);
			BlockState now = state.m_61124_(slot, true);
			level.m_7731_(pos, now, 3);
			level.m_5594_(null, pos, SoundEvents.f_12011_, SoundSource.BLOCKS, 1.0f, 1.6f);
			level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.6f, 1.8f);
			// Status is computed from the new state, so seating the last part reports full right
			// away.
			player.m_5661_(full(now) ? Component.m_237115_("socket.thisisunreal.full")
					: Component.m_237110_("socket.thisisunreal.needs", missing(now)), true);
		} else {
			player.m_5661_(full(state) ? Component.m_237115_("socket.thisisunreal.full")
					: Component.m_237110_("socket.thisisunreal.needs", missing(state)), true);
		}
		return InteractionResult.CONSUME;
	}
}
