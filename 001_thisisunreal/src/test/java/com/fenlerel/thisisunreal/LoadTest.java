/*
 * Checks that the booted host loaded everything the mod registers. It compares exact counts in
 * each Forge registry and in one creative tab, and checks that two entity types have default
 * attributes. It also checks the client side: the PC case menu screen, the entity renderers, the
 * dimension effects, the shaders and the READ key mapping. Because the counts are exact, adding or
 * removing any registered entry means changing the numbers here.
 */
package com.fenlerel.thisisunreal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.client.FacilityScene;
import com.fenlerel.thisisunreal.registry.ModEntities;
import com.fenlerel.thisisunreal.registry.ModMenus;

import host.ClientBoot;
import host.RenderBoot;

import java.util.Collection;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

/** L1: the host loads the mod from its mods.toml and everything it registers is there. */
class LoadTest extends HostTest {
    /**
     * Counts every value in the registry whose key has the namespace "thisisunreal", so entries
     * from vanilla or other mods are left out.
     */
    private static <V> long ours(IForgeRegistry<V> registry) {
        Collection<V> all = registry.getValues();
        return all.stream().filter(v -> registry.getKey(v).m_135827_().equals("thisisunreal")).count();
    }

    @Test
    void registersEverything() {
        // These are exact counts, not minimums: one more block or item makes this fail as surely
        // as one fewer.
        assertEquals(74, ours(ForgeRegistries.BLOCKS));
        assertEquals(41, ours(ForgeRegistries.ITEMS));
        assertEquals(1, ours(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(1, ours(ForgeRegistries.MENU_TYPES));
        assertEquals(4, ours(ForgeRegistries.ENTITY_TYPES));
        assertEquals(51, ours(ForgeRegistries.SOUND_EVENTS));
        // Only the tab's items from this mod are counted; 28 of the 41 mod items are listed in
        // that tab.
        long tab = BuildCreativeModeTabContentsEvent.contents(CreativeModeTabs.f_256788_).stream()
                .filter(i -> ForgeRegistries.ITEMS.getKey(i.asItem()).m_135827_().equals("thisisunreal")).count();
        assertEquals(28, tab);
        // A null here would mean the entity type has no set of default attributes registered for
        // it.
        assertNotNull(DefaultAttributes.get(ModEntities.GLITCH.get()));
        assertNotNull(DefaultAttributes.get(ModEntities.CAPSULE_RUNNER.get()));
    }

    @Test
    void clientSetupRegistersScreensRenderersEffectsShadersAndKey() {
        assertTrue(MenuScreens.has(ModMenus.PC_CASE.get()));
        // Counts the renderer keys that are registered entity types.
        assertEquals(4, RenderBoot.renderers().keySet().stream()
                .filter(t -> ForgeRegistries.ENTITY_TYPES.getValues().contains(t)).count());
        // eight of the mod's dimensions and the overworld's own
        assertEquals(8, RenderBoot.effects().keySet().stream().filter(k -> k.m_135827_().equals("thisisunreal")).count());
        // The total is checked on its own, so an extra effect in any namespace also fails the
        // test.
        assertEquals(9, RenderBoot.effects().size());
        assertEquals(4, RenderBoot.shaders().size());
        // The READ key must be among the client's key mappings for the papers to be readable.
        assertTrue(ClientBoot.minecraft().f_91066_.keyMappings.contains(FacilityScene.READ));
    }
}
