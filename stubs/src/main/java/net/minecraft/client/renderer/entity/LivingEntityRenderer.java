// Stand-in for the host's LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws a living entity with its model and layers, with RenderLivingEvent.Pre and Post around it. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    private M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose)))
            return;
        pose.m_85836_();
        // Body and head yaw use plain linear interpolation, so from 179 to -179 at half a tick
        // this gives 0; Minecraft's rotLerp wraps and gives 180.
        float bodyYaw = lerp(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = lerp(partialTick, entity.f_19859_, entity.m_146908_());
        float pitch = lerp(partialTick, entity.f_19860_, entity.m_146909_());
        float age = entity.f_19797_ + partialTick;
        float limbSwing = entity.f_267362_.m_267590_(partialTick);
        float limbSwingAmount = Math.min(entity.f_267362_.m_267711_(partialTick), 1);
        // model space: y down, feet 1.5 blocks below the origin, facing the body's way
        pose.m_252781_(Axis.f_252436_.m_252977_(180 - bodyYaw));
        pose.m_85841_(-1, -1, 1);
        pose.m_252880_(0, -1.501f, 0);
        model.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        model.m_6973_(entity, limbSwing, limbSwingAmount, age, headYaw - bodyYaw, pitch);
        // The model is drawn even for invisible entities, which Minecraft leaves out.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light,
                m_115338_(entity, 0), 1, 1, 1, 1);
        // Every layer draws, spectators included; Minecraft skips layers for spectators.
        for (RenderLayer<T, M> layer : layers)
            layer.m_6494_(pose, buffers, light, entity, limbSwing, limbSwingAmount, partialTick, age, headYaw - bodyYaw, pitch);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose));
    }

    private static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    /** Overlay coordinates: the white flash in u, red while hurt in v. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack((int) (whiteOverlayProgress * 15), entity.f_20916_ > 0 ? 3 : 10);
    }
}
