/*
 * Builds a RenderType whose shader shard reads the static shader field through a supplier, so TYPE
 * can be created at class load before the shader exists. register fills that field once the shader
 * is loaded. time sets the shader's Time uniform and is skipped until then. orb writes the four
 * vertices of a camera-facing quad, with corner UVs the shader can use to shape the orb.
 */
package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

/**
 * Render type and shader for orbs drawn as translucent camera-facing quads.
 */
public final class OrbShader extends RenderType {
	/**
	 * Stays null until register's callback runs; time checks for this before setting the uniform.
	 */
	@Nullable
	private static ShaderInstance shader;

	/**
	 * Uses the same vertex format as the shader created in register, because the vertices written
	 * below must match what it expects; 4096 is the buffer size.
	 */
	public static final RenderType TYPE = RenderType.m_173215_(
		"thisisunreal_orb",
		DefaultVertexFormat.f_85819_,
		VertexFormat.Mode.QUADS,
		4096,
		false,
		false,
		RenderType.CompositeState.m_110628_()
			.m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
			.m_110685_(f_110139_)
			.m_110661_(f_110110_)
			.m_110671_(f_110153_)
			.m_110677_(f_110155_)
			.m_110687_(f_110115_)
			.m_110663_(f_110113_)
			.m_110691_(false)
	);

	/**
	 * Exists only so this class can extend RenderType and reach its protected state shards used in
	 * TYPE.
	 */
	private OrbShader(String name, VertexFormat format, VertexFormat.Mode mode, int size,
					  boolean affectsCrumbling, boolean sort, Runnable setup, Runnable clear) {
		super(name, format, mode, size, affectsCrumbling, sort, setup, clear);
	}

	static void register(RegisterShadersEvent event) throws IOException {
		event.registerShader(
			new ShaderInstance(event.getResourceProvider(), ThisIsUnreal.id("orb"), DefaultVertexFormat.f_85819_),
			instance -> shader = instance
		);
	}

	static void time(float seconds) {
		if (shader != null) shader.m_173356_("Time").m_5985_(seconds);
	}

	/**
	 * Draws one quad facing the camera, centred on {@code c}, with half-size {@code radius * 1.8}
	 * and UVs from -1 to 1.
	 */
	static void orb(VertexConsumer out, Matrix4f m, Vec3 c, Camera camera, float radius,
					float r, float g, float b, float a) {
		float scale = radius * 1.8f;
		// Scales the camera's two screen-plane axes, so the quad always lies flat toward the
		// viewer.
		Vec3 right = new Vec3(camera.m_252775_()).m_82490_(scale);
		Vec3 up = new Vec3(camera.m_253028_()).m_82490_(scale);

		// Corners go around the quad in order, each with UV (±1, ±1), so UV (0, 0) falls at c.
		// Example: radius 1 gives a square 3.6 blocks across.
		vertex(out, m, c.m_82549_(right).m_82546_(up), 1f, -1f, r, g, b, a);
		vertex(out, m, c.m_82546_(right).m_82546_(up), -1f, -1f, r, g, b, a);
		vertex(out, m, c.m_82546_(right).m_82549_(up), -1f, 1f, r, g, b, a);
		vertex(out, m, c.m_82549_(right).m_82549_(up), 1f, 1f, r, g, b, a);
	}

	private static void vertex(VertexConsumer out, Matrix4f m, Vec3 p, float u, float v,
							   float r, float g, float b, float a) {
		out.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_7421_(u, v).m_85950_(r, g, b, a).m_5752_();
	}
}
