// Stand-in for the host's BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block and the properties it was made with. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Called when the block at pos is replaced by newState. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.canOcclude ? m_5940_(state, level, pos, null) : Shapes.m_83040_();
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // This goes only by the occlude and liquid flags, while Minecraft checks whether the shape
        // is a full block and whether the fluid state is empty.
        return !properties.canOcclude && !properties.liquid;
    }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    /** What a block is made with; setters return this so calls chain, and a later call wins. */
    public static class Properties {
        public float destroyTime;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean liquid;
        public boolean replaceable;
        public SoundType soundType = SoundType.PLAIN;
        public ToIntFunction<BlockState> lightEmission = state -> 0;
        /**
         * This default asks the stub's own solid test and the occlude flag, while Minecraft's
         * default checks whether the collision shape is a full block.
         */
        public StatePredicate isRedstoneConductor = (state, level, pos) -> state.m_280555_() && state.m_60734_().properties().canOcclude;

        public static Properties m_284310_() {
            return new Properties();
        }

        /**
         * The colour is ignored and nothing is stored, unlike Minecraft, which keeps it.
         */
        public Properties m_284180_(MapColor color) {
            return this;
        }

        /**
         * The explosion resistance is dropped and only destroyTime is kept, while Minecraft stores
         * both.
         */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_222994_() {
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            soundType = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            lightEmission = light;
            return this;
        }

        /**
         * The predicate is dropped, so nothing ever asks it, unlike Minecraft, which keeps it.
         */
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) {
            return this;
        }

        public Properties m_60924_(StatePredicate predicate) {
            isRedstoneConductor = predicate;
            return this;
        }

        public Properties m_60971_(StatePredicate predicate) {
            return this;
        }

        public Properties m_60960_(StatePredicate predicate) {
            return this;
        }

        public Properties m_60910_() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        public Properties m_278166_(PushReaction reaction) {
            return this;
        }

        public Properties m_60999_() {
            return this;
        }

        /** Placing a block here simply replaces this one. */
        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /** Air: nothing there, nothing to hit. */
        public Properties air() {
            isAir = true;
            return m_60910_().replaceable();
        }

        /** A liquid: no collision, a fluid state that is not empty. */
        public Properties liquid() {
            liquid = true;
            return m_60910_().replaceable();
        }
    }
}
