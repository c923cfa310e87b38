// Stand-in for the host's BlockState.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** An immutable set of property values of one block; equal values give the same object. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> now = values.get(property);
        if (now == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (now.equals(value)) return this;
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // The state is looked up or made on first use, while Minecraft builds every state when the
        // definition is made.
        return definition.state(changed);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) value;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    public Block m_60734_() {
        return owner;
    }

    public boolean m_60713_(Block block) {
        return owner == block;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return owner.isIn(tag);
    }

    public boolean m_60795_() {
        return owner.properties().isAir;
    }

    public FluidState m_60819_() {
        // There are only two fluid states, chosen by the liquid flag, while Minecraft asks the
        // block, so a waterlogged block can hold water too.
        return owner.properties().liquid ? FluidState.FULL : FluidState.EMPTY;
    }

    public boolean m_247087_() {
        return owner.properties().replaceable;
    }

    public boolean m_155947_() {
        // This tests for BaseEntityBlock, while Minecraft tests for the wider EntityBlock
        // interface.
        return owner instanceof BaseEntityBlock;
    }

    public RenderShape m_60799_() {
        return owner.m_7514_(this);
    }

    public SoundType m_60827_() {
        return owner.properties().soundType;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    /** The collision shape with no entity to ask about. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, null);
    }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return owner.properties().isRedstoneConductor.test(this, level, pos);
    }

    /** Whether the block is something to stand on or be stopped by. */
    public boolean m_280555_() {
        BlockBehaviour.Properties p = owner.properties();
        return p.hasCollision && !p.isAir && !p.liquid;
    }

    public boolean m_280296_() {
        return m_280555_();
    }

    /** The light the block gives off in this state, 0 to 15. */
    public int lightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    @Override
    public String toString() {
        return values.isEmpty() ? owner.toString() : owner + "" + values;
    }
}
