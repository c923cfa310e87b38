/*
 * Keeps a single objective string in static state set from ObjectivePacket, and each GUI frame
 * draws it from the game time elapsed since it arrived plus the partial tick. Letters appear over
 * TYPE ticks and stay for HOLD ticks. Then, over MOVE ticks, an eased factor slides the text to
 * (10, 10) and shrinks it from 2.6 to normal size. A done packet stores its time, after which
 * alpha falls over FADE ticks until the text is cleared. Logging out clears the text as well.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.ObjectivePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The objective text: typed out large and shaking in the middle of the screen, held, then moved
 * and shrunk into the top left corner while the shaking dies down. Once the objective is done it
 * is struck through and fades out. A new objective starts over from the beginning.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class Objective {
	/**
	 * All four durations are in game ticks.
	 */
	private static final float TYPE = 40f;
	private static final float HOLD = 50f;
	private static final float MOVE = 25f;
	private static final float FADE = 60f;

	private static String text = "";
	private static long start;
	private static long doneAt = -1L;

	private Objective() {
	}

	public static void accept(ObjectivePacket packet) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) return;

		if (packet.done()) {
			// A done packet arriving while no objective is showing is ignored, so it cannot start
			// a fade on nothing.
			if (!text.isEmpty()) doneAt = mc.f_91073_.m_46467_();
			return;
		}
		text = Component.m_237115_(packet.key()).getString();
		start = mc.f_91073_.m_46467_();
		doneAt = -1L;
	}

	@SubscribeEvent
	public static void onGui(RenderGuiEvent.Post event) {
		Minecraft mc = Minecraft.m_91087_();
		if (text.isEmpty() || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;

		float t = mc.f_91073_.m_46467_() - start + event.getPartialTick();
		float alpha = 1f;
		if (doneAt >= 0) {
			float dead = mc.f_91073_.m_46467_() - doneAt + event.getPartialTick();
			alpha = 1f - dead / FADE;
			if (alpha <= 0f) {
				text = "";
				return;
			}
		}
		GuiGraphics g = event.getGuiGraphics();

		// Example: for a 20-character text at t = 10, (10 / 40) * 20 + 1 gives 6 letters shown.
		// The +1 shows the first letter at once, and the clamp caps the count at the text length.
		int shown = Mth.m_14045_((int) ((t / TYPE) * text.length()) + 1, 0, text.length());
		float move = Mth.m_14036_((t - TYPE - HOLD) / MOVE, 0f, 1f);
		// Smoothstep 3m² − 2m³ eases the slide in and out: 0.25 becomes about 0.156, while 0.5
		// stays 0.5.
		move = move * move * (3f - 2f * move);
		float scale = Mth.m_14179_(move, 2.6f, 1.0f);
		float width = mc.f_91062_.m_92895_(text) * scale;
		float x0 = Mth.m_14179_(move, g.m_280182_() / 2f - width / 2f, 10f);
		float y0 = Mth.m_14179_(move, g.m_280206_() * 0.3f, 10f);
		// Shaking falls from full strength to 0.2 as the text settles into the corner.
		float shake = 1f - move * 0.8f;

		// At alpha 1 this is 0xFF000000. The colour bits are ORed in when each letter is drawn.
		int argb = (int) (alpha * 255f) << 24;
		// Once alpha drops below 4, nothing is drawn, as the font renderer would draw it opaque.
		if ((argb & 0xFC000000) == 0) return;

		for (int i = 0; i < shown; i++) {
			String ch = String.valueOf(text.charAt(i));
			float jx = Mth.m_14031_(t * 5.1f + i * 1.7f) * 1.1f * shake;
			float jy = Mth.m_14031_(t * 6.3f + i * 2.3f) * 1.2f * shake;
			int red = 0xBE + (int) (50f * Mth.m_14031_(t * 0.8f + i));

			g.m_280168_().m_85836_();
			g.m_280168_().m_252880_(x0 + mc.f_91062_.m_92895_(text.substring(0, i)) * scale + jx, y0 + jy, 0f);
			g.m_280168_().m_85841_(scale, scale, 1f);
			// Draws a dark red shadow one pixel down and right first, then the letter. The
			// letter's red channel swings 190 ± 50 per letter over time, which always fits in one
			// byte.
			g.m_280056_(mc.f_91062_, ch, 1, 1, argb | 0x20_0000, false);
			g.m_280056_(mc.f_91062_, ch, 0, 0, argb | red << 16 | 0x1010, false);
			g.m_280168_().m_85849_();
		}
		if (doneAt >= 0) {
			int y = (int) (y0 + 4f * scale);
			g.m_280509_((int) x0 - 2, y, (int) (x0 + width + 2f), y + Math.max(1, (int) scale), argb | 0xD0_1818);
		}
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		text = "";
		doneAt = -1L;
	}
}
