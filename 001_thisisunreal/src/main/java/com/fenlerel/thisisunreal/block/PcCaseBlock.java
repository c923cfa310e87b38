/*
 * Defines a seven-slot PC case block whose block entity stores parts and keeps three blockstate
 * flags in step with them. Interaction on the server opens the entity's menu. Slot writes, stack
 * removal and fill all end in the entity's overridden m_6596_, which recomputes the gpu, ram and
 * cpu flags from the slots and writes the state back only when it differs. Replacing the block
 * with a different block spills the stored stacks, while the entity's own flag updates, being the
 * same block, do not.
 */
package com.fenlerel.thisisunreal.block;

import com.fenlerel.thisisunreal.menu.PcCaseMenu;
import com.fenlerel.thisisunreal.registry.ModBlockEntities;
import com.fenlerel.thisisunreal.registry.ModItems;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A floor-standing PC tower.
 *
 * It holds SEVEN internal slots in a Container block entity. Right-click OPENS
 * the case's menu; the gpu/ram/cpu blockstate properties reflect which of the
 * matching slots are filled.
 */
public class PcCaseBlock extends BaseEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	public static final BooleanProperty GPU = BooleanProperty.m_61465_("gpu");
	public static final BooleanProperty RAM = BooleanProperty.m_61465_("ram");
	public static final BooleanProperty CPU = BooleanProperty.m_61465_("cpu");

	private static final VoxelShape SHAPE = m_49796_(2, 0, 1, 14, 16, 15); // FACING north/south
	/**
	 * The same box turned a quarter: 14 wide on x and 12 deep on z, chosen for east and west
	 * facings.
	 */
	private static final VoxelShape SHAPE_SIDEWAYS = m_49796_(1, 0, 2, 15, 16, 14);

	// ---- the seven internal slots ----
	public static final int SLOT_GPU = 0;
	public static final int SLOT_CPU = 1;
	public static final int SLOT_RAM_A = 2;
	public static final int SLOT_RAM_B = 3;
	public static final int SLOT_SSD = 4;
	public static final int SLOT_USB = 5;
	public static final int SLOT_NOTE = 6;
	/**
	 * Sizes the items list and is the count the container reports, so every slot index above must
	 * stay below it.
	 */
	public static final int SLOTS = 7;

	/** The part item that belongs in the given slot. */
	public static Supplier<Item> partFor(int slot) {
		// Both RAM slots map to the same item, and the default branch covers slot 6 as well as any
		// out-of-range index, so -1 or 9 also yields the password note supplier.
		return switch (slot) {
			case SLOT_GPU -> ModItems.GRAPHICS_CARD;
			case SLOT_CPU -> ModItems.CPU;
			case SLOT_RAM_A, SLOT_RAM_B -> ModItems.RAM;
			case SLOT_SSD -> ModItems.SSD;
			case SLOT_USB -> ModItems.FLASH_DRIVE;
			default -> ModItems.PASSWORD_NOTE;
		};
	}

	public PcCaseBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// The default state marks all three parts present; placement below overrides this with
		// false.
		m_49959_(f_49792_.m_61090_()
				.m_61124_(FACING, Direction.NORTH)
				.m_61124_(GPU, true).m_61124_(RAM, true).m_61124_(CPU, true));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING, GPU, RAM, CPU);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// A placed case starts with every part flag false and only changes once its entity's slots
		// trigger the flag recompute.
		return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_())
				.m_61124_(GPU, false).m_61124_(RAM, false).m_61124_(CPU, false);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The FACING axis picks the box: north or south (Z axis) use SHAPE, east or west use
		// SHAPE_SIDEWAYS.
		return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? SHAPE : SHAPE_SIDEWAYS;
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new Entity(pos, state);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hit) {
		// The menu is opened only on the server side; the other side just reports success.
		if (level.f_46443_) return InteractionResult.SUCCESS;
		// If the block entity at pos is missing or of another type, nothing opens but CONSUME is
		// still returned.
		if (level.m_7702_(pos) instanceof Entity be) {
			player.m_5893_(be);
			level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.6f, 1.6f);
		}
		return InteractionResult.CONSUME;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Flag changes from the entity keep the same block, so this check stops those state swaps
		// from spilling the contents.
		if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof Entity be) {
			// Spill the loose parts.
			Containers.m_19002_(level, pos, be);
		}
		super.m_6810_(state, level, pos, newState, movedByPiston);
	}

	/** The PC case's inventory; the part-presence properties follow its contents. */
	public static class Entity extends BlockEntity implements Container, MenuProvider {
		/**
		 * Fixed at SLOTS entries, each starting as the empty stack, indexed by the SLOT_
		 * constants.
		 */
		private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);

		public Entity(BlockPos pos, BlockState state) {
			super(ModBlockEntities.PC_CASE.get(), pos, state);
		}

		/** Stocks the case with a random set of parts. */
		public void fill(RandomSource random) {
			// Each optional slot is filled only when its draw is below its threshold, for example
			// the GPU below 0.8 and the USB below 0.4; slots that lose their draw keep whatever
			// they held.
			if (random.m_188501_() < 0.8f) items.set(SLOT_GPU, new ItemStack(ModItems.GRAPHICS_CARD.get()));
			if (random.m_188501_() < 0.85f) items.set(SLOT_CPU, new ItemStack(ModItems.CPU.get()));
			items.set(SLOT_RAM_A, new ItemStack(ModItems.RAM.get())); // at least one RAM, guaranteed
			if (random.m_188501_() < 0.6f) items.set(SLOT_RAM_B, new ItemStack(ModItems.RAM.get()));
			if (random.m_188501_() < 0.7f) items.set(SLOT_SSD, new ItemStack(ModItems.SSD.get()));
			if (random.m_188501_() < 0.4f) items.set(SLOT_USB, new ItemStack(ModItems.FLASH_DRIVE.get()));
			if (random.m_188501_() < 0.7f) items.set(SLOT_NOTE, new ItemStack(ModItems.PASSWORD_NOTE.get()));
			m_6596_(); // also syncs the part-presence blockstate
		}

		@Override
		public void m_6596_() {
			super.m_6596_();
			// Skips the flag sync before the entity has a level or on the client side, so only the
			// server writes states.
			if (f_58857_ == null || f_58857_.f_46443_) return;
			BlockState state = m_58900_();
			// Writing these properties onto another block's state would fail, so a swapped-out
			// block is left alone.
			if (!(state.m_60734_() instanceof PcCaseBlock)) return;
			// Example: GPU empty, RAM_A empty, RAM_B filled, CPU filled gives gpu=false, ram=true,
			// cpu=true, since either RAM slot sets ram.
			BlockState now = state
					.m_61124_(GPU, !items.get(SLOT_GPU).m_41619_())
					.m_61124_(RAM, !items.get(SLOT_RAM_A).m_41619_() || !items.get(SLOT_RAM_B).m_41619_())
					.m_61124_(CPU, !items.get(SLOT_CPU).m_41619_());
			// Unchanged properties give back the same state instance, so no block update is sent
			// when nothing moved; flag 3 is passed on a real change.
			if (now != state) f_58857_.m_7731_(f_58858_, now, 3);
		}

		@Override
		protected void m_183515_(CompoundTag tag) {
			super.m_183515_(tag);
			ContainerHelper.m_18973_(tag, items);
		}

		@Override
		public void m_142466_(CompoundTag tag) {
			super.m_142466_(tag);
			// Clearing first leaves slots absent from the tag empty instead of keeping stale
			// stacks.
			items.clear();
			ContainerHelper.m_18980_(tag, items);
		}

		// ---- MenuProvider ----
		@Override
		public Component m_5446_() {
			return Component.m_237115_("block.thisisunreal.pc_case");
		}

		@Nullable
		@Override
		public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
			// The menu gets this entity as its container, so menu slots read and write the items
			// list directly.
			return new PcCaseMenu(id, inventory, this);
		}

		// ---- Container ----
		@Override public int m_6643_() { return SLOTS; }
		@Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
		@Override public ItemStack m_8020_(int slot) { return items.get(slot); }

		@Override
		public ItemStack m_7407_(int slot, int amount) {
			ItemStack out = ContainerHelper.m_18969_(items, slot, amount);
			// Only a real removal runs the flag sync, so taking from an empty slot causes no state
			// write.
			if (!out.m_41619_()) m_6596_();
			return out;
		}

		@Override
		public ItemStack m_8016_(int slot) {
			return ContainerHelper.m_18966_(items, slot);
		}

		@Override
		public void m_6836_(int slot, ItemStack stack) {
			items.set(slot, stack);
			m_6596_();
		}

		@Override
		public boolean m_6542_(Player player) {
			return Container.m_272074_(this, player);
		}

		@Override
		public void m_6211_() {
			items.clear();
		}
	}
}
