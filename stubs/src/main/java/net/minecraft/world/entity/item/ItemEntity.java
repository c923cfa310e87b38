// Stand-in for the host's ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// A dropped stack: it falls and slides by its velocity until it rests on a block; gone after 6000 ticks.
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() {
        return item;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!isNoGravity() && !m_20096_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        moveByVelocity();
        BlockPos at = m_20183_();
        if (!m_9236_().m_8055_(at).m_60812_(m_9236_(), at).m_83281_()) {
            // Landed inside a block: rest on top of it.
            m_6034_(m_20185_(), at.m_123342_() + 1, m_20189_());
            m_20334_(m_20184_().f_82479_ * 0.5, 0, m_20184_().f_82481_ * 0.5);
        } else if (m_20096_()) {
            // On the ground this halves the slide each tick, while Minecraft scales it by the
            // block's slipperiness.
            m_20334_(m_20184_().f_82479_ * 0.5, 0, m_20184_().f_82481_ * 0.5);
        } else {
            m_20256_(m_20184_().m_82490_(0.98));
        }
        if (++age >= LIFETIME || item.m_41619_()) m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Stored as an int here, while Minecraft writes the age as a short.
        tag.m_128405_("Age", age);
        tag.m_128365_("Item", item.save(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        item = ItemStack.load(tag.m_128469_("Item"));
    }
}
