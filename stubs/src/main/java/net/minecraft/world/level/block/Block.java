// Stand-in for the host's Block.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private static final Map<ResourceLocation, Block> VANILLA = new HashMap<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private ResourceLocation vanillaId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
        initializeClient(extensions -> { });
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    /** A box given in sixteenths of a block. */
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** Client display tick: ambient sounds and particles. */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** Returns true when the block drew its own running particles. */
    public boolean addRunningEffects(BlockState state, Level level, BlockPos pos, Entity entity) {
        return false;
    }

    /** Returns true when the block drew its own landing particles. */
    public boolean addLandingEffects(BlockState state, ServerLevel level, BlockPos pos, BlockState entityState,
            LivingEntity entity, int particles) {
        return false;
    }

    /** Hands the block's client-side hooks to the host, once, when the block is made. */
    public void initializeClient(Consumer<IClientBlockExtensions> consumer) {
    }

    public boolean isIn(TagKey<Block> tag) {
        return BlockTagData.contains(tag, this);
    }

    @Override
    public Item asItem() {
        return BlockItem.forBlock(this);
    }

    void setName(String name) {
        vanillaId = new ResourceLocation(name);
        VANILLA.put(vanillaId, this);
    }

    /** The block of this registry name (a vanilla constant or a registered block), or null. */
    public static Block byId(ResourceLocation id) {
        Block block = VANILLA.get(id);
        return block != null ? block : ForgeRegistries.BLOCKS.getValue(id);
    }

    /** The registry name: minecraft:<field> for the vanilla constants, the registered name otherwise. */
    public ResourceLocation id() {
        return vanillaId != null ? vanillaId : ForgeRegistries.BLOCKS.getKey(this);
    }

    @Override
    public String toString() {
        return "Block{" + id() + "}";
    }
}
