/*
 * Registers the mod's client-only pieces on the mod event bus: the case menu's screen, four entity
 * renderers, an extra render layer on pigs, shaders, one key mapping, and fog and sky effects for
 * eight mod dimensions plus the overworld. Forge fires each registration event during loading, and
 * each handler passes its objects over without keeping any state of its own.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.registry.ModEntities;
import com.fenlerel.thisisunreal.registry.ModMenus;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.PigModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "thisisunreal", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Binding a screen to a menu type is queued with enqueueWork so it runs on the main
        // thread, not on the worker thread that delivers this setup event.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.PC_CASE.get(),
                (menu, inventory, title) -> new PcCaseScreen(menu, inventory, title)));
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.COLOSSUS.get(), ColossusRenderer::new);
        event.registerEntityRenderer(ModEntities.FLOATING_BLOCK.get(), FloatingBlockRenderer::new);
        event.registerEntityRenderer(ModEntities.GLITCH.get(), GlitchRenderer::new);
        event.registerEntityRenderer(ModEntities.CAPSULE_RUNNER.get(), CapsuleRunnerRenderer::new);
    }

    @SubscribeEvent
    public static void onHollowEffects(RegisterDimensionSpecialEffectsEvent event) {
        // Each mod dimension's effects below are built the same way: a NaN cloud level, so no
        // clouds are drawn, no ground flag, no vanilla sky, and neither a forced-bright lightmap
        // nor constant ambient light. They differ only in fog colour and in whether fog is
        // reported at every column. The id from ThisIsUnreal.id must match the effects id in the
        // dimension's own data for any of this to apply.
        event.register(ThisIsUnreal.id("hollow"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            // The incoming colour and brightness are ignored, so the hollow's fog stays pure black
            // at any time of day.
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                /* black fog */
                return Vec3.f_82478_;
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void onBridgeEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("bridges"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            // Keep this equal to FOG_COLOUR in BridgeScene, which sets the same colour again at
            // lowest priority while the player is on the bridge, so the two agree.
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                /* near-white fog */
                return new Vec3(0.90, 0.90, 0.92);
            }

            @Override
            public boolean m_5781_(int x, int z) {
                // True reports thick fog at every x, z, as the deep does too; the other mod
                // dimensions here return false.
                return true;
            }
        });
    }

    @SubscribeEvent
    public static void onShaders(RegisterShadersEvent event) throws IOException {
        // An IOException from any shader load is thrown straight out of the event; the four
        // registrations run in this order, so a failure stops the ones after it.
        HollowShader.register(event);
        Fx.register(event);
        OrbShader.register(event);
        IslandRenderer.register(event);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // getRenderer may return null, so the layer is added only when a pig renderer is found,
        // and it is then drawn on every pig.
        LivingEntityRenderer<Pig, PigModel<Pig>> pigs = event.getRenderer(EntityType.f_20510_);
        if (pigs != null) {
            pigs.m_115326_(new FlayedPigLayer(pigs));
        }
    }

    @SubscribeEvent
    public static void onFacilityEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("facility"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                /* dark red fog */
                return new Vec3(0.035, 0.005, 0.008);
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void onMindEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("mind"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                /* deep blue fog */
                return new Vec3(0.02, 0.03, 0.09);
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void onWatchEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("watch"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                /* faint red fog */
                return new Vec3(0.03, 0.00, 0.00);
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void onVestibuleEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("vestibule"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                return new Vec3(0.03, 0.035, 0.06);
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent event) {
        // READ is a key mapping kept by FacilityScene; registering it here adds it to the controls
        // so its presses can be read.
        event.register(FacilityScene.READ);
    }

    @SubscribeEvent
    public static void onDeepEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("deep"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                return Vec3.f_82478_;
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return true;
            }
        });
    }

    @SubscribeEvent
    public static void onCorridorEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ThisIsUnreal.id("corridors"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false) {
            @Override
            public Vec3 m_5927_(Vec3 colour, float brightness) {
                /* near-white fog */
                return new Vec3(0.93, 0.93, 0.95);
            }

            @Override
            public boolean m_5781_(int x, int z) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void onOverworldSky(RegisterDimensionSpecialEffectsEvent event) {
        // Replaces the overworld's effects with a subclass of the stock overworld ones, so
        // everything else about the overworld stays as it was and only sky and clouds go through
        // RuptureSky.
        event.register(new ResourceLocation("minecraft", "overworld"),
                new DimensionSpecialEffects.OverworldEffects() {
                    @Override
                    public boolean renderSky(ClientLevel level,
                            int ticks, float partialTick, PoseStack pose,
                            Camera camera, Matrix4f projection,
                            boolean isFoggy, Runnable setupFog) {
                        // Forge skips the vanilla sky when this returns true, so the normal sky
                        // still shows whenever RuptureSky.renderSky returns false.
                        return RuptureSky.renderSky(pose, partialTick);
                    }

                    @Override
                    public boolean renderClouds(ClientLevel level,
                            int ticks, float partialTick, PoseStack pose,
                            double camX, double camY, double camZ, Matrix4f projection) {
                        // Returning true skips vanilla clouds, so clouds disappear exactly while
                        // RuptureSky reports itself active.
                        return RuptureSky.active();
                    }
                });
    }
}
