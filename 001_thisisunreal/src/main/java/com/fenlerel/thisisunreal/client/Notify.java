/*
 * Turns a story packet into a system toast with a fixed title and a message chosen by the packet's
 * number, then plays a short sound near the player.
 */
package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.network.StoryPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Shows a system toast with a short ping for a story notification.
 */
public final class Notify {
	private static final String[] KEYS = {
		"sim.thisisunreal.notify_code",
	};

	private Notify() {
	}

	public static void accept(StoryPacket packet) {
		Minecraft mc = Minecraft.m_91087_();
		// Clamps the packet's number into the bounds of KEYS, so negative or too-large values pick
		// an end entry; with a single key, every value lands on index 0.
		int lot = Math.max(0, Math.min(KEYS.length - 1, packet.a()));

		SystemToast.m_94869_(
			mc.m_91300_(),
			SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
			Component.m_237115_("sim.thisisunreal.notify_title"),
			Component.m_237115_(KEYS[lot])
		);
		Sounds.near(SoundEvents.f_12211_.m_203334_(), SoundSource.MASTER, 0.7F, 1.3F);
	}
}
