/*
 * Registers the mod's single block-entity type, "pc_case", in a deferred register under the
 * "thisisunreal" namespace. The register exists only after register is called with the mod event
 * bus.
 */
package com.fenlerel.thisisunreal.registry;

import com.fenlerel.thisisunreal.block.PcCaseBlock;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod block-entity types.
 */
public final class ModBlockEntities {
    private ModBlockEntities() {}

    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thisisunreal");

    /**
     * The supplier runs during the registry event, when ModBlocks.PC_CASE can already be resolved.
     * The type is tied to that one block and creates PcCaseBlock.Entity instances for it.
     */
    public static final RegistryObject<BlockEntityType<PcCaseBlock.Entity>> PC_CASE =
            TYPES.register("pc_case", () -> BlockEntityType.Builder
                    .m_155273_(PcCaseBlock.Entity::new, ModBlocks.PC_CASE.get()).m_58966_(null));

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
