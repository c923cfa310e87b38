package com.fenlerel.thisisunreal.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Silences background music once the player is in one of the mod's dimensions or the world has
 * passed its second day. Once silenced it stays silent until logout.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class NoMusic {
	private static final long DAYS = 2L;

	private static boolean gone;

	private NoMusic() {
	}

	private static boolean silent() {
		// Once set, the flag holds until logout.
		if (gone) return true;
		Minecraft mc = Minecraft.m_91087_();
		// With no world loaded nothing is decided, and music stays allowed.
		if (mc.f_91073_ == null) return false;

		// Day 2 starts at 48000 ticks, 24000 per day. A dimension whose namespace is the mod id
		// also counts.
		gone = mc.f_91073_.m_46472_().m_135782_().m_135827_().equals("thisisunreal")
			|| mc.f_91073_.m_46468_() / 24000L >= DAYS;
		return gone;
	}

	// Checked afresh for the next world.
	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		gone = false;
	}

	@SubscribeEvent
	public static void onSound(PlaySoundEvent event) {
		// onSound only blocks music that is about to start.
		if (event.getSound() != null && event.getSound().m_8070_() == SoundSource.MUSIC && silent()) {
			event.setSound(null);
		}
	}

	@SubscribeEvent
	public static void onTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		// Checks once every 20 game ticks.
		if (mc.f_91073_ == null || mc.f_91073_.m_46467_() % 20L != 0L) return;

		// Stops music that was already playing before silence began, which onSound cannot catch.
		if (silent()) mc.m_91397_().m_120186_();
	}
}
