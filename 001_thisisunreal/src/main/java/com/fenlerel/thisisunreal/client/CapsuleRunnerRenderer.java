/*
 * Draws capsule runners with the wide-armed player model and a default player skin chosen from
 * each runner's name, so runners with the same name look alike.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.entity.CapsuleRunner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class CapsuleRunnerRenderer extends HumanoidMobRenderer<CapsuleRunner, PlayerModel<CapsuleRunner>> {

    public CapsuleRunnerRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(CapsuleRunner runner) {
        // With no name, the fixed text "capsule" is used instead, so every unnamed runner shares
        // one skin; the name's UTF-8 bytes give a name-based UUID, which is the same on every run,
        // and the default-skin lookup turns that UUID into a skin.
        String name = runner.m_7770_() == null ? "capsule" : runner.m_7770_().getString();
        return DefaultPlayerSkin.m_118627_(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
    }
}
