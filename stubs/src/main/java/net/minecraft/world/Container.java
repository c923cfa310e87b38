// Stand-in for the host's Container.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Numbered item slots. */
public interface Container {
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    /** Takes up to amount items out of a slot. */
    ItemStack m_7407_(int slot, int amount);

    /** Empties a slot and gives back what was there. */
    ItemStack m_8016_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    boolean m_6542_(Player player);

    void m_6211_();

    /** The most items any one slot holds. */
    default int maxStackSize() {
        return 64;
    }

    /** A block entity's container stays usable while it is still in place and the player within 8 blocks. */
    static boolean m_272074_(BlockEntity entity, Player player) {
        if (entity.level() == null || entity.level().m_7702_(entity.pos()) != entity) return false;
        BlockPos p = entity.pos();
        return player.m_20238_(new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5)) <= 64.0;
    }
}
