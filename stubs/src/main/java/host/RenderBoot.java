// Part of the stand-in host: the client's render registrations and the world part of each frame.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.joml.Matrix4f;

/**
 * The register method posts the shader, dimension-effects and entity-renderer registration events
 * on the mod bus and keeps the results, which the accessors give read-only. Each frame then sets
 * the camera, projection and fog through Forge viewport events, draws sky and clouds from the
 * level's dimension effects, posts render-stage events, draws each entity that has a renderer and
 * is in range and view, records it for drawn, and draws the hands in first person.
 */
public final class RenderBoot {
    /** The host's view: 70 degrees of field of view, 12 chunks of render distance. */
    private static final float FOV = 70;
    private static final float RENDER_DISTANCE = 12 * 16;
    /** The colour of the sky the fog fades to before a dimension's effects tint it. */
    private static final Vec3 SKY_FOG = new Vec3(0.75, 0.85, 1.0);
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    private static final List<ShaderInstance> SHADERS = new ArrayList<>();
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, ResourceLocation> EFFECTS_OF_LEVEL = new HashMap<>();
    private static PlayerRenderer playerRenderer;
    private static EntityRenderDispatcher fedDispatcher;
    private static int frames;
    /** The entities the last frame drew. */
    private static final List<Entity> DRAWN = new ArrayList<>();

    private RenderBoot() {}

    /** Fires the client's render registrations on the mod bus and keeps what was registered. */
    public static void register() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        SHADERS.clear();
        modBus.post(new RegisterShadersEvent(ResourceManager.CLASSPATH, SHADERS));

        EFFECTS.clear();
        EFFECTS.put(OVERWORLD, new DimensionSpecialEffects.OverworldEffects());
        modBus.post(new RegisterDimensionSpecialEffectsEvent(EFFECTS));

        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        // the game's own renderers the mod reaches for: pigs (it adds a layer to them)
        providers.put(EntityType.f_20510_, (EntityRendererProvider<Pig>) ctx ->
                new LivingEntityRenderer<Pig, PigModel<Pig>>(ctx, new PigModel<>(ctx.m_174023_(ModelLayers.PIG)), 0.7f) {
                    private final ResourceLocation texture = new ResourceLocation("textures/entity/pig/pig.png");

                    @Override
                    public ResourceLocation m_5478_(Pig pig) {
                        return texture;
                    }
                });
        // Only pigs and what mods register get renderers here, where Minecraft has one for every
        // entity type, so frame skips entities of other types.
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new EntityModelSet());
        RENDERERS.clear();
        providers.forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
        playerRenderer = new PlayerRenderer(context, false);
        modBus.post(new EntityRenderersEvent.AddLayers(Collections.unmodifiableMap(RENDERERS)));
        fedDispatcher = null;
    }

    public static List<ShaderInstance> shaders() {
        return Collections.unmodifiableList(SHADERS);
    }

    public static Map<ResourceLocation, DimensionSpecialEffects> effects() {
        return Collections.unmodifiableMap(EFFECTS);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return Collections.unmodifiableMap(RENDERERS);
    }

    public static PlayerRenderer playerRenderer() {
        return playerRenderer;
    }

    /** The world part of one frame for the client's level and player. */
    public static void frame(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) return;
        frames++;
        DRAWN.clear();
        GameRenderer gameRenderer = mc.f_91063_;
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        if (dispatcher != fedDispatcher) {
            dispatcher.setRenderers(RENDERERS, playerRenderer);
            fedDispatcher = dispatcher;
        }
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        Camera camera = gameRenderer.m_109153_();
        camera.setup(level, player, false, false, partialTick);
        ViewportEvent.ComputeCameraAngles angles = post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0));
        camera.turn(angles.getYaw(), angles.getPitch());
        dispatcher.setCameraOrientation(camera.m_253121_());

        // The FOV event starts from a modifier of 1, not one Minecraft computes from the player's
        // movement, and the field of view is a fixed 70 degrees rather than the game option.
        ComputeFovModifierEvent fov = post(new ComputeFovModifierEvent(player, 1));
        float aspect = (float) mc.m_91385_().f_83915_ / Math.max(1, mc.m_91385_().f_83916_);
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(FOV * fov.getNewFovModifier()),
                aspect, 0.05f, RENDER_DISTANCE * 4);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DEFAULT);

        // the view: roll, then pitch, then yaw, turned to look down -z
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252529_.m_252977_(angles.getPitch()));
        pose.m_252781_(Axis.f_252436_.m_252977_(angles.getYaw() + 180));
        Vec3 cam = camera.m_90583_();
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        frustum.prepare(cam.f_82479_, cam.f_82480_, cam.f_82481_);

        DimensionSpecialEffects effects = effectsOf(level);
        Vec3 fog = effects.m_5927_(SKY_FOG, 1);
        ViewportEvent.ComputeFogColor colour = post(new ViewportEvent.ComputeFogColor(camera, partialTick,
                (float) fog.f_82479_, (float) fog.f_82480_, (float) fog.f_82481_));
        RenderSystem.setShaderFogColor(colour.getRed(), colour.getGreen(), colour.getBlue(), 1);
        boolean foggy = effects.m_5781_((int) Math.floor(cam.f_82479_), (int) Math.floor(cam.f_82481_));

        Runnable skyFog = () -> fog(FogRenderer.FogMode.FOG_SKY, camera, partialTick, foggy);
        skyFog.run();
        int ticks = (int) level.m_46467_();
        effects.renderSky(level, ticks, partialTick, pose, camera, projection, foggy, skyFog);
        if (!Float.isNaN(effects.cloudLevel()))
            effects.renderClouds(level, ticks, partialTick, pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, partialTick, camera);
        fog(FogRenderer.FogMode.FOG_TERRAIN, camera, partialTick, foggy);
        // No terrain, block entities, particles or weather are drawn, and only five of Forge's
        // render stages are posted, with nothing between the two block stages.
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, projection, partialTick, camera);

        for (Entity entity : level.m_104735_()) {
            if (entity == player && !camera.m_90594_()) continue;
            EntityRenderer<? super Entity> renderer = dispatcher.m_114382_(entity);
            if (renderer == null || entity.m_20182_().m_82554_(cam) > RENDER_DISTANCE
                    || !renderer.m_5523_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            Vec3 at = entity.m_20318_(partialTick);
            float yaw = entity.f_19859_ + partialTick * (entity.m_146908_() - entity.f_19859_);
            pose.m_85836_();
            pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
            renderer.m_7392_(entity, yaw, partialTick, pose, buffers, renderer.getPackedLightCoords(entity, partialTick));
            DRAWN.add(entity);
            pose.m_85849_();
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, camera);

        if (!camera.m_90594_()) {
            int light = LevelRenderer.m_109541_(level, player.m_20183_());
            gameRenderer.itemInHandRenderer().renderHandsWithItems(partialTick, new PoseStack(), buffers, player, light);
        }
    }

    /** The entities the last frame drew. */
    public static List<Entity> drawn() {
        return Collections.unmodifiableList(DRAWN);
    }

    /** Frames drawn so far. */
    public static int frames() {
        return frames;
    }

    private static <E extends Event> E post(E event) {
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    private static void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partialTick,
                              Camera camera) {
        post(new RenderLevelStageEvent(stage, pose, projection, partialTick, camera));
        Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
    }

    /** Fog distances for one mode; listeners' distances count only when they cancel the event. */
    private static void fog(FogRenderer.FogMode mode, Camera camera, float partialTick, boolean foggy) {
        // The distances are fixed here, unlike Minecraft's, which follow the render-distance
        // option and the camera's surroundings: clear terrain fogs from 172.8 to 192 blocks, foggy
        // terrain from 2.4 to 48, and sky fog always starts at 0.
        float far = foggy ? RENDER_DISTANCE / 4 : RENDER_DISTANCE;
        float near = mode == FogRenderer.FogMode.FOG_SKY ? 0 : foggy ? far / 20 : far * 0.9f;
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, camera, partialTick, near, far);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            near = event.getNearPlaneDistance();
            far = event.getFarPlaneDistance();
        }
        RenderSystem.setShaderFogStart(near);
        RenderSystem.setShaderFogEnd(far);
    }

    /** The effects the level's dimension type names (its "effects" field), the overworld's by default. */
    private static DimensionSpecialEffects effectsOf(ClientLevel level) {
        ResourceLocation dimension = level.m_46472_().m_135782_();
        ResourceLocation name = EFFECTS_OF_LEVEL.computeIfAbsent(dimension, RenderBoot::readEffects);
        DimensionSpecialEffects effects = EFFECTS.get(name);
        return effects != null ? effects : EFFECTS.get(OVERWORLD);
    }

    /**
     * The effects name is read from the dimension and dimension_type JSON on the classpath, not
     * from the synced registries as Minecraft does, so a world-defined dimension falls back to the
     * overworld's effects.
     */
    private static ResourceLocation readEffects(ResourceLocation dimension) {
        JsonObject dim = data(dimension.m_135827_(), "dimension/" + dimension.getPath());
        if (dim == null || !dim.has("type")) return OVERWORLD;
        ResourceLocation type = new ResourceLocation(dim.get("type").getAsString());
        JsonObject dimType = data(type.m_135827_(), "dimension_type/" + type.getPath());
        return dimType != null && dimType.has("effects") ? new ResourceLocation(dimType.get("effects").getAsString()) : OVERWORLD;
    }

    private static JsonObject data(String namespace, String path) {
        String file = "data/" + namespace + "/" + path + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = RenderBoot.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
