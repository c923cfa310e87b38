// Stand-in for the host's ItemInHandRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws the first-person hands: fires RenderHandEvent for each hand; drawing itself does nothing. */
public class ItemInHandRenderer {
    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                     LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand));
        }
        buffers.m_109911_();
    }
}
