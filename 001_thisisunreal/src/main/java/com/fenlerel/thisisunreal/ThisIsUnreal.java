package com.fenlerel.thisisunreal;

import com.fenlerel.thisisunreal.network.ArgNetwork;
import com.fenlerel.thisisunreal.registry.ModBlockEntities;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.registry.ModEntities;
import com.fenlerel.thisisunreal.registry.ModItems;
import com.fenlerel.thisisunreal.registry.ModMenus;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * The mod itself: the host constructs this once and everything else hangs off its mod bus.
 */
@Mod("thisisunreal")
public final class ThisIsUnreal {
    public static final Logger LOGGER = LogUtils.getLogger();

    /** True only in a development run, where /unreal exists. */
    public static final boolean DEV = !FMLEnvironment.production;

    public ThisIsUnreal() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenus.register(modBus);
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        // Both sides build the same channel in the same order.
        ArgNetwork.register();
    }

    /** A path in the mod's own namespace. */
    public static ResourceLocation id(String path) {
        return new ResourceLocation("thisisunreal", path);
    }
}
