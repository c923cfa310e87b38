package com.fenlerel.thisisunreal.client;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

/**
 * Draws the sky islands. A few island shapes are built once out of vanilla
 * block textures from the block atlas; every island places one of them with
 * its own position, scale and turn. All islands are baked into one vertex
 * buffer per slice of the sky, and slices well behind the view are skipped.
 */
final class IslandRenderer {

    private static final int GRASS = 0x7DBE52;
    private static final int FOLIAGE = 0x5E9C34;
    private static final int WATER = 0x3F76E4;
    private static final int NONE = 0x00FFFFFF;

    /**
     * An axis aligned box of geometry, textured by vanilla block sprite names
     * ("grass_block_top" and so on) for its top, its sides and its bottom.
     * The "hidden" mask says which faces to leave out: 1 top, 2 bottom.
     * Detail boxes are left out for far islands.
     */
    private record Box(float x0, float y0, float z0, float x1, float y1, float z1,
                       String top, String side, String bottom, int topTint, int sideTint,
                       boolean detail, int hidden) {}

    /** A floating card: 4 corners, each as xyz, for special little pieces. */
    private record Flat(float[] corners, String sprite, int tint) {}

    private record Island(List<Box> boxes, List<Flat> flats, List<Box> coarse) {}

    private static final int TOP = 1;
    private static final int BOTTOM = 2;

    private static final List<Island> SHAPES = new ArrayList<>();

    /**
     * The order of these elements must match the order of calls in vertex(), and the "islands"
     * shader is built against this same format.
     */
    private static final VertexFormat FORMAT = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
            .put("Position", DefaultVertexFormat.f_85804_)
            .put("Color", DefaultVertexFormat.f_85805_)
            .put("UV0", DefaultVertexFormat.f_85806_)
            .put("UV1", DefaultVertexFormat.f_85807_)
            .put("UV2", DefaultVertexFormat.f_85808_)
            .build());

    @Nullable private static ShaderInstance shader;

    /** Subclass of RenderType only to reach its protected factory and state shards. */
    private static final class Types extends RenderType {
        /**
         * The shader is looked up each time the state is set up, so registration may happen after
         * this type exists.
         */
        static final RenderType ISLANDS = m_173215_("thisisunreal_islands",
                FORMAT, VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
                        .m_173290_(new RenderStateShard.TextureStateShard(InventoryMenu.f_39692_, false, true))
                        .m_110685_(Types.f_110134_)
                        .m_110661_(Types.f_110110_)
                        .m_110691_(false));

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                      boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }

    private IslandRenderer() {}

    static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ThisIsUnreal.id("islands"), FORMAT), s -> shader = s);
    }

    // ---- Geometry ----------------------------------------------------------------------------

    /** Builds the six island shapes once, each from its own fixed seed. */
    private static void shapes() {
        // Shapes are built once, on first lay.
        if (!SHAPES.isEmpty()) return;
        // Fixed seeds make the shapes the same on every run.
        for (int s = 0; s < 6; s++) SHAPES.add(make(RandomSource.m_216335_(9100 + s), s));
    }

    private static Island make(RandomSource r, int kind) {
        List<Box> b = new ArrayList<>();
        List<Box> coarse = new ArrayList<>();
        List<Flat> f = new ArrayList<>();
        // Coarse surface: a single grass slab over a single dirt slab.
        coarse.add(new Box(-14, -1, -14, 14, 0, 14, "grass_block_top", "grass_block_side", "dirt", GRASS, 0xFFFFFF, false, BOTTOM));
        coarse.add(new Box(-14, -3, -14, 14, -1, 14, "dirt", "dirt", "dirt", 0xFFFFFF, 0xFFFFFF, false, TOP | BOTTOM));
        // Fine surface: seven slabs making a square with cut corners.
        float[][] top = {
            {-15, -11,  15,  11}, {-11,  11,  11,  15}, {-11, -15,  11, -11},
            { 11,  11, 13.5f, 13.5f}, {-13.5f, 11, -11, 13.5f},
            { 11, -13.5f, 13.5f, -11}, {-13.5f, -13.5f, -11, -11},
        };
        for (float[] t : top) {
            // Grass on top, dirt below
            b.add(new Box(t[0], -1, t[1], t[2], 0, t[3], "grass_block_top", "grass_block_side", "dirt", GRASS, 0xFFFFFF, false, BOTTOM));
            b.add(new Box(t[0], -3, t[1], t[2], -1, t[3], "dirt", "dirt", "dirt", 0xFFFFFF, 0xFFFFFF, false, TOP | BOTTOM));
        }
        // Rock underneath: seven tapering, drifting layers below the dirt.
        float ox = 0f, oz = 0f, y = -3f;
        // Every random draw shifts all later ones, so adding, removing or reordering draws changes
        // every shape built from these seeds.
        for (int k = 1; k <= 7; k++) {
            // Width tapers by 1.75 per layer with ±0.75 jitter. Layer 7 gives about 0.75, so it is
            // held at 1.5.
            float half = Math.max(1.5f, 13f - k * 1.75f + (r.m_188501_() - 0.5f) * 1.5f);
            float h = 2.2f + r.m_188501_() * 1.2f;
            ox += (r.m_188501_() - 0.5f) * 1.6f;
            oz += (r.m_188501_() - 0.5f) * 1.6f;
            // Layer 1 is dirt and layers 3 and 6 are cobblestone. Each other layer has a 1 in 4
            // chance of andesite.
            String stone = k == 1 ? "dirt" : (k % 3 == 0 ? "cobblestone"
                    : (r.m_188503_(4) == 0 ? "andesite" : "stone"));
            Box rock = new Box(ox - half, y - h, oz - half * (0.85f + r.m_188501_() * 0.3f),
                    ox + half, y, oz + half, stone, stone, stone, 0xFFFFFF, 0xFFFFFF, false, TOP);
            // The same rock box serves both detail levels.
            b.add(rock);
            coarse.add(rock);
            y -= h;
        }
        // A small house on the grass, off to one side.
        float hx = kind % 2 == 0 ? -6f : 5f, hz = kind < 3 ? -5f : 5f;
        b.add(new Box(hx - 4, 0, hz - 3, hx + 4, 1, hz + 3, "cobblestone", "cobblestone", "cobblestone", 0xFFFFFF, 0xFFFFFF, true, BOTTOM));
        b.add(new Box(hx - 3.5f, 1, hz - 2.5f, hx + 3.5f, 4, hz + 2.5f, "oak_planks", "oak_planks", "oak_planks", 0xFFFFFF, 0xFFFFFF, true, TOP | BOTTOM));
        {
            // Two roof slopes of dark oak planks and the two gable ends.
            float rx0 = hx - 4.2f, rx1 = hx + 4.2f, rz0 = hz - 3.3f, rz1 = hz + 3.3f, eave = 4f, ridge = 6.6f;
            f.add(new Flat(new float[]{rx0, eave, rz0, rx1, eave, rz0, rx1, ridge, hz, rx0, ridge, hz}, "dark_oak_planks", 0xFFFFFF));
            f.add(new Flat(new float[]{rx1, eave, rz1, rx0, eave, rz1, rx0, ridge, hz, rx1, ridge, hz}, "dark_oak_planks", 0xFFFFFF));
            f.add(new Flat(new float[]{hx - 3.5f, eave, hz - 2.5f, hx - 3.5f, eave, hz + 2.5f, hx - 3.5f, ridge - 0.3f, hz, hx - 3.5f, ridge - 0.3f, hz}, "oak_planks", 0xFFFFFF));
            f.add(new Flat(new float[]{hx + 3.5f, eave, hz + 2.5f, hx + 3.5f, eave, hz - 2.5f, hx + 3.5f, ridge - 0.3f, hz, hx + 3.5f, ridge - 0.3f, hz}, "oak_planks", 0xFFFFFF));
            // Front wall sits at z = hz + 2.5. The door is two stacked 1x1 cards
            // set just in front of it so they don't share a plane with that wall.
            float front = hz + 2.51f;
            f.add(new Flat(new float[]{hx - 0.5f, 1f, front, hx + 0.5f, 1f, front, hx + 0.5f, 2f, front, hx - 0.5f, 2f, front}, "oak_door_bottom", 0xFFFFFF));
            f.add(new Flat(new float[]{hx - 0.5f, 2f, front, hx + 0.5f, 2f, front, hx + 0.5f, 3f, front, hx - 0.5f, 3f, front}, "oak_door_top", 0xFFFFFF));
            // Four windows: two in the front wall, one in each side wall.
            for (int w = -1; w <= 1; w += 2) {
                float wx = hx + w * 2f;
                f.add(new Flat(new float[]{wx - 0.5f, 2f, front, wx + 0.5f, 2f, front, wx + 0.5f, 3f, front, wx - 0.5f, 3f, front}, "glass", 0xFFFFFF));
                // The side wall is at ±3.5, so 3.51 keeps the window off its plane.
                float sx = hx + w * 3.51f;
                f.add(new Flat(new float[]{sx, 2f, hz - 0.5f, sx, 2f, hz + 0.5f, sx, 3f, hz + 0.5f, sx, 3f, hz - 0.5f}, "glass", 0xFFFFFF));
            }
            // A short dirt path leading out from the door.
            for (int k = 0; k < 4; k++) {
                float pz = front + 0.5f + k;
                // Laid 0.02 above the grass at y = 0. The pond sits at 0.03, so neither shares a
                // plane with the grass or with the other.
                f.add(new Flat(new float[]{hx - 0.5f, 0.02f, pz, hx + 0.5f, 0.02f, pz, hx + 0.5f, 0.02f, pz + 1f, hx - 0.5f, 0.02f, pz + 1f}, "dirt_path_top", 0xFFFFFF));
            }
        }
        // One to three trees: log trunk with two leaf blobs
        int trees = 1 + r.m_188503_(3);
        for (int k = 0; k < trees; k++) {
            float tx = (kind % 2 == 0 ? 6 : -7) + (r.m_188501_() - 0.5f) * 6;
            // Each further tree shifts 4 blocks towards -z.
            float tz = (kind < 3 ? 6 : -6) + (r.m_188501_() - 0.5f) * 6 - k * 4;
            float trunk = 4 + r.m_188503_(2);
            b.add(new Box(tx - 0.5f, 0, tz - 0.5f, tx + 0.5f, trunk, tz + 0.5f, "oak_log_top", "oak_log", "oak_log_top", 0xFFFFFF, 0xFFFFFF, true, BOTTOM));
            b.add(new Box(tx - 2.5f, trunk - 1.5f, tz - 2.5f, tx + 2.5f, trunk + 0.5f, tz + 2.5f, "oak_leaves", "oak_leaves", "oak_leaves", FOLIAGE, FOLIAGE, true, 0));
            b.add(new Box(tx - 1.5f, trunk + 0.5f, tz - 1.5f, tx + 1.5f, trunk + 2f, tz + 1.5f, "oak_leaves", "oak_leaves", "oak_leaves", FOLIAGE, FOLIAGE, true, BOTTOM));
        }
        // A small pond on most shapes.
        if (kind % 3 != 2) {
            float px = kind % 2 == 0 ? 6f : -6f, pz = kind < 3 ? -7f : 7f;
            f.add(new Flat(new float[]{px - 2.5f, 0.03f, pz - 1.5f, px + 2.5f, 0.03f, pz - 1.5f, px + 2.5f, 0.03f, pz + 1.5f, px - 2.5f, 0.03f, pz + 1.5f}, "water_still", WATER));
        }
        return new Island(b, f, coarse);
    }

    // ---- Meshes ------------------------------------------------------------------------------

    /** How one island is placed: centre, scale, quarter turns, appearance and rock value. */
    private record Placing(int cx, int cy, int cz, float size, int turn, int appear, int rock) {}

    private static final int SLICES = 24;

    @Nullable private static VertexBuffer[] laid;
    @Nullable private static TextureAtlasSprite laidWith;

    /** Which slice of the sky an island's centre falls in. */
    private static int sliceOf(double x, double z) {
        // atan2 gives -π..π, so a runs 0..1. Pointing along -x gives exactly 1, i.e. slice 24,
        // which the clamp folds into 23.
        double a = Math.atan2(z, x) / (Math.PI * 2) + 0.5;
        return Mth.m_14045_((int) (a * SLICES), 0, SLICES - 1);
    }

    /** Lay every island down, one buffer per slice of the sky. */
    private static void lay(float[][] islands, java.util.function.Function<ResourceLocation, TextureAtlasSprite> atlas) {
        shapes();
        // Buffers from the previous lay are closed before they are replaced.
        if (laid != null) for (VertexBuffer v : laid) v.close();
        laid = new VertexBuffer[SLICES];
        // One builder is reused for all 24 slices. It is restarted for each slice and emptied into
        // that slice's buffer.
        BufferBuilder out = new BufferBuilder(2 * 1024 * 1024);
        for (int slice = 0; slice < SLICES; slice++) {
            out.m_166779_(VertexFormat.Mode.QUADS, FORMAT);
            for (float[] is : islands) if (sliceOf(is[0], is[2]) == slice) layOne(out, is, atlas);
            laid[slice] = new VertexBuffer(VertexBuffer.Usage.STATIC);
            laid[slice].m_85921_();
            laid[slice].m_231221_(out.m_231175_());
        }
        VertexBuffer.m_85931_();
    }

    private static void layOne(BufferBuilder out, float[] is, java.util.function.Function<ResourceLocation, TextureAtlasSprite> atlas) {
        // Layout of one island entry: centre x, y, z, then size, quarter turns, appearance and
        // rock value. The centre is rounded to whole blocks.
        Placing at = new Placing(Math.round(is[0]), Math.round(is[1]), Math.round(is[2]),
                is[3], (int) is[4], (int) is[5], (int) (is[6] * 255));
        double far = Math.sqrt(at.cx * at.cx + at.cy * at.cy + at.cz * at.cz);
        // Cell size grows with distance to cut quad count. A 28-block face is 14 cells at 2 but
        // only one cell at 32.
        float tile = far < 120 ? 2f : far < 220 ? 4f : far < 330 ? 8f : far < 440 ? 16f : 32f;
        boolean detail = far < 220;
        // The rock value also picks the shape: 0.4237 gives 423 % 6 = 3. The same value then
        // becomes alpha 108 in layOne.
        Island shape = SHAPES.get((int) (is[6] * 1000) % SHAPES.size());
        // From 220 blocks on, the coarse list is used: two slabs over the same rock layers.
        for (Box b : far < 220 ? shape.boxes : shape.coarse) {
            if (b.detail && !detail) continue;
            // Detail boxes never use cells larger than 2, so small parts keep their texture scale.
            box(out, at, b, b.detail ? Math.min(tile, 2f) : tile, atlas);
        }
        if (detail) for (Flat fl : shape.flats) flat(out, at, fl, atlas);
    }

    private static TextureAtlasSprite sprite(java.util.function.Function<ResourceLocation, TextureAtlasSprite> atlas, String name) {
        return atlas.apply(new ResourceLocation("minecraft", "block/" + name));
    }

    /** Six faces, each shaded by its direction; faces marked hidden are left out. */
    private static void box(BufferBuilder out, Placing at, Box b, float tile,
                            java.util.function.Function<ResourceLocation, TextureAtlasSprite> atlas) {
        TextureAtlasSprite top = sprite(atlas, b.top);
        TextureAtlasSprite side = sprite(atlas, b.side);
        TextureAtlasSprite bottom = sprite(atlas, b.bottom);
        if ((b.hidden & TOP) == 0) face(out, at, b.x0, b.y1, b.z0, b.x1 - b.x0, 0, 0, 0, 0, b.z1 - b.z0, top, b.topTint, 1.0f, tile);
        // Starts at z1 with the b edge reversed, which mirrors the top face's corner order.
        if ((b.hidden & BOTTOM) == 0) face(out, at, b.x0, b.y0, b.z1, b.x1 - b.x0, 0, 0, 0, 0, b.z0 - b.z1, bottom, b.sideTint, 0.5f, tile);
        face(out, at, b.x0, b.y1, b.z1, b.x1 - b.x0, 0, 0, 0, b.y0 - b.y1, 0, side, b.sideTint, 0.82f, tile);
        face(out, at, b.x1, b.y1, b.z0, b.x0 - b.x1, 0, 0, 0, b.y0 - b.y1, 0, side, b.sideTint, 0.72f, tile);
        face(out, at, b.x0, b.y1, b.z0, 0, 0, b.z1 - b.z0, 0, b.y0 - b.y1, 0, side, b.sideTint, 0.66f, tile);
        face(out, at, b.x1, b.y1, b.z1, 0, 0, b.z0 - b.z1, 0, b.y0 - b.y1, 0, side, b.sideTint, 0.76f, tile);
    }

    /**
     * One rectangular face, split into cells of `tile` blocks a side, each
     * showing the texture once. A partial cell at the edge shows only the
     * matching part of the texture. Degenerate faces are skipped.
     */
    private static void face(BufferBuilder out, Placing at, float x, float y, float z,
                             float ax, float ay, float az, float bx, float by, float bz,
                             TextureAtlasSprite s, int tint, float shade, float tile) {
        float la = Mth.m_14116_(ax * ax + ay * ay + az * az);
        float lb = Mth.m_14116_(bx * bx + by * by + bz * bz);
        if (la < 0.01f || lb < 0.01f) return;
        // The -0.01 keeps float error from adding a sliver cell: 28.001 / 2 - 0.01 still rounds up
        // to 14.
        int na = Math.max(1, (int) Math.ceil(la / tile - 0.01f));
        int nb = Math.max(1, (int) Math.ceil(lb / tile - 0.01f));
        // Tint is scaled per channel: grass red 125 × 0.82 = 102.
        int r = (int) (((tint >> 16) & 0xFF) * shade);
        int g = (int) (((tint >> 8) & 0xFF) * shade);
        int bl = (int) ((tint & 0xFF) * shade);
        for (int i = 0; i < na; i++) {
            // The last cell is clamped to the face edge. With la = 5 and tile = 2, the cells are
            // 0–0.4, 0.4–0.8 and 0.8–1.
            float a0 = (i * tile) / la, a1 = Math.min(1f, (i + 1) * tile / la);
            for (int j = 0; j < nb; j++) {
                float b0 = (j * tile) / lb, b1 = Math.min(1f, (j + 1) * tile / lb);
                // every cell starts the texture afresh
                float u0 = s.m_118409_();
                // This is a full sprite width for whole cells. The 1-block remainder above gets
                // half the width.
                float u1 = s.m_118409_() + (s.m_118410_() - s.m_118409_()) * (a1 - a0) * la / tile;
                float v0 = s.m_118411_();
                float v1 = s.m_118411_() + (s.m_118412_() - s.m_118411_()) * (b1 - b0) * lb / tile;
                vertex(out, at, x + ax * a0 + bx * b0, y + ay * a0 + by * b0, z + az * a0 + bz * b0, u0, v0, r, g, bl);
                vertex(out, at, x + ax * a1 + bx * b0, y + ay * a1 + by * b0, z + az * a1 + bz * b0, u1, v0, r, g, bl);
                vertex(out, at, x + ax * a1 + bx * b1, y + ay * a1 + by * b1, z + az * a1 + bz * b1, u1, v1, r, g, bl);
                vertex(out, at, x + ax * a0 + bx * b1, y + ay * a0 + by * b1, z + az * a0 + bz * b1, u0, v1, r, g, bl);
            }
        }
    }

    private static void flat(BufferBuilder out, Placing at, Flat f,
                             java.util.function.Function<ResourceLocation, TextureAtlasSprite> atlas) {
        TextureAtlasSprite s = sprite(atlas, f.sprite);
        float[] q = f.corners;
        int r = (int) (((f.tint >> 16) & 0xFF) * 0.9f);
        int g = (int) (((f.tint >> 8) & 0xFF) * 0.9f);
        int bl = (int) ((f.tint & 0xFF) * 0.9f);
        // The first corner gets the sprite's bottom left, so each Flat lists its corners bottom
        // left, bottom right, top right, top left.
        float[][] uv = {{s.m_118409_(), s.m_118412_()}, {s.m_118410_(), s.m_118412_()}, {s.m_118410_(), s.m_118411_()}, {s.m_118409_(), s.m_118411_()}};
        for (int k = 0; k < 4; k++)
            vertex(out, at, q[k * 3], q[k * 3 + 1], q[k * 3 + 2], uv[k][0], uv[k][1], r, g, bl);
    }

    /** Place one shape vertex in the world's grid, with the per-island look baked in. */
    private static void vertex(BufferBuilder out, Placing at, float x, float y, float z,
                               float u, float v, int r, int g, int b) {
        float rx = x, rz = z;
        // Each quarter turn maps (x, z) to (-z, x), e.g. (1, 0) to (0, 1). A turn of zero or less
        // leaves the shape unturned.
        for (int i = 0; i < at.turn; i++) { float t = rx; rx = -rz; rz = t; }
        // Colour alpha carries the rock value, UV1 the island centre x and z, and UV2 the centre y
        // and the appearance. Every vertex of an island repeats the same per-island values.
        out.m_5483_(at.cx + rx * at.size, at.cy + y * at.size, at.cz + rz * at.size)
                .m_6122_(r, g, b, at.rock)
                .m_7421_(u, v)
                .m_7122_(at.cx, at.cz)              // island centre x and z
                .m_7120_(at.cy, at.appear)          // island centre y + appearance
                .m_5752_();
    }

    // ---- Rendering ---------------------------------------------------------------------------

    static void draw(PoseStack pose, Matrix4f projection, Vec3 cam, Vec3 look, Vec3 origin,
                     float[][] islands, float since, float t) {
        // Nothing is drawn until the shader has been registered.
        if (shader == null) return;
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_);
        TextureAtlasSprite now = sprite(atlas, "grass_block_top");
        // Relay only when the atlas hands out a different sprite object. The islands array is read
        // only here, so later changes to it show up only on the next relay.
        if (laid == null || laidWith != now) { lay(islands, atlas); laidWith = now; }

        // The state set up here is cleared after the last slice.
        Types.ISLANDS.m_110185_();
        shader.m_173356_("Since").m_5985_(since);
        shader.m_173356_("Clock").m_5985_(t / 1000f);

        // Shapes are laid relative to origin. Adding 0.5 on x and z centres them on the origin
        // block, and subtracting the camera keeps the numbers small.
        Matrix4f view = new Matrix4f(pose.m_85850_().m_252922_()).translate(
                (float) (origin.f_82479_ + 0.5 - cam.f_82479_),
                (float) (origin.f_82480_ - cam.f_82480_),
                (float) (origin.f_82481_ + 0.5 - cam.f_82481_));

        // Skip slices that lie well behind the horizontal view direction;
        // when looking steeply up or down, draw them all.
        double flat = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double fx = flat < 1e-4 ? 0 : look.f_82479_ / flat;
        double fz = flat < 1e-4 ? 0 : look.f_82481_ / flat;
        // Above 0.82 every slice is drawn, so the zero fx, fz used when looking straight up or
        // down never culls anything.
        boolean all = Math.abs(look.f_82480_) > 0.82;
        // When looking level, reach is cos 82° ≈ 0.14, so only slices within 82° of the view are
        // drawn. At |look.y| = 0.8 the limit widens to 130°.
        double reach = Math.cos(Math.toRadians(Mth.m_14008_(82 + Math.abs(look.f_82480_) * 60, 82, 130)));
        for (int slice = 0; slice < SLICES; slice++) {
            // This is the centre angle of the slice, the inverse of sliceOf. Slice 12 gives +7.5°,
            // and each slice spans 15°.
            double a = ((slice + 0.5) / SLICES - 0.5) * Math.PI * 2;
            if (!all && Math.cos(a) * fx + Math.sin(a) * fz < reach) continue;
            laid[slice].m_85921_();
            laid[slice].m_253207_(view, projection, shader);
        }
        VertexBuffer.m_85931_();
        Types.ISLANDS.m_110188_();
    }
}
