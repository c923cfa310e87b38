/*
 * Registers one menu type, "pc_case". IForgeMenuType.create takes a factory that also receives the
 * extra data buffer sent when the menu opens. PcCaseMenu::new must therefore accept a window id,
 * the player inventory and that buffer.
 */
package com.fenlerel.thisisunreal.registry;

import com.fenlerel.thisisunreal.menu.PcCaseMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod menu types.
 */
public final class ModMenus {
    private ModMenus() {}

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "thisisunreal");

    public static final RegistryObject<MenuType<PcCaseMenu>> PC_CASE =
            MENUS.register("pc_case", () -> IForgeMenuType.create(PcCaseMenu::new));

    /**
     * This has to run on the mod bus during construction, or PC_CASE never resolves.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
