package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenlerel.thisisunreal.registry.ModBlocks;
import com.fenlerel.thisisunreal.story.Hollow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Meshes the hollow world and draws it every frame from {@link RenderLevelStageEvent}, after the solid
 * blocks. Leaving the dimension frees every mesh.
 *
 * <p>Meshing rule: a face is emitted only where the block on the outward side is not another hollow stone,
 * so two neighbouring hollow blocks share no face.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class HollowRenderer {

    /** Meshes within this many columns of the camera are built and drawn. */
    private static final int REACH = 3;

    /** Sections meshed per frame at most. */
    private static final int BUILDS_PER_FRAME = 3;

    /** Subdivisions along each edge of a face, so the warp has vertices to work with. */
    private static final int CUTS = 4;

    /**
     * Per-section mesh slot. Its presence in SECTIONS marks the section as scanned, whether or not
     * it produced any geometry.
     */
    private static final class Section {
        /** Null for a section with no exposed face - kept so it reads empty rather than missing and re-scanned. */
        @Nullable VertexBuffer buffer;
    }

    /**
     * Keyed by packed section position. Entries are only added by onRender and removed by onRender
     * once out of reach, by onChunk and by clear, so every VertexBuffer here must be closed on removal.
     */
    private static final Map<Long, Section> SECTIONS = new HashMap<>();
    /**
     * One dynamic buffer reused across frames for the closing cubes. It is created on first use
     * and freed only by clear.
     */
    @Nullable private static VertexBuffer closing;
    /**
     * Level the cached meshes were built against. A different ClientLevel instance invalidates
     * them all.
     */
    @Nullable private static ClientLevel builtFor;

    private HollowRenderer() {}

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Every stage fires this event; only the pass after solid blocks draws.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Outside the hollow dimension, meshes are freed once. The builtFor check keeps this from
        // running clear every frame.
        if (level == null || level.m_46472_() != Hollow.HOLLOW) {
            if (builtFor != null) {
                clear();
            }
            return;
        }
        // A new level object in the same dimension means old meshes hold stale blocks.
        if (builtFor != level) {
            clear();
            builtFor = level;
        }
        ShaderInstance shader = HollowShader.get();
        // Until the shader is registered nothing is meshed or drawn, so sections are not cached
        // early.
        if (shader == null) {
            return; // shader not loaded
        }
        Vec3 cam = event.getCamera().m_90583_();
        int sx = SectionPos.m_235865_(cam.f_82479_);
        int sy = SectionPos.m_235865_(cam.f_82480_);
        int sz = SectionPos.m_235865_(cam.f_82481_);

        int built = 0;
        // Columns are visited in square rings outward from the camera, so the nearest ones are
        // meshed first under the per-frame budget.
        for (int ring = 0; ring <= REACH && built < BUILDS_PER_FRAME; ring++) {
            for (int dx = -ring; dx <= ring && built < BUILDS_PER_FRAME; dx++) {
                for (int dz = -ring; dz <= ring && built < BUILDS_PER_FRAME; dz++) {
                    // Only the border of the ring. Inner cells were covered by smaller rings, e.g.
                    // ring 2 keeps 16 of its 25 cells.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    // Only the camera's section layer and one above and below are meshed, matching
                    // the vertical reach check when drawing.
                    for (int dy = -1; dy <= 1; dy++) {
                        long key = SectionPos.m_123209_(sx + dx, sy + dy, sz + dz);
                        if (SECTIONS.containsKey(key)) {
                            continue;
                        }
                        // An unready column gets no entry, so it is retried on a later frame
                        // instead of being cached empty.
                        if (!level.m_7726_().m_5563_(sx + dx, sz + dz)) {
                            continue;
                        }
                        SECTIONS.put(key, build(level, sx + dx, sy + dy, sz + dz));
                        built++;
                    }
                }
            }
        }

        // Uniforms are set once before any buffer is drawn.
        HollowView.uniforms(shader, cam, event.getPartialTick());

        Matrix4f view = event.getPoseStack().m_85850_().m_252922_();
        Matrix4f projection = event.getProjectionMatrix();

        // Render state set here is shared by every section draw and the closing cubes, and is
        // undone below.
        HollowShader.TYPE.m_110185_();
        var it = SECTIONS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            long key = entry.getKey();
            int x = SectionPos.m_123213_(key);
            int y = SectionPos.m_123225_(key);
            int z = SectionPos.m_123230_(key);
            // Out of reach: freed and dropped, to be meshed again if it comes back in reach.
            if (Math.abs(x - sx) > REACH || Math.abs(z - sz) > REACH || Math.abs(y - sy) > 1) {
                if (entry.getValue().buffer != null) {
                    entry.getValue().buffer.close();
                }
                it.remove();
                continue;
            }
            VertexBuffer buffer = entry.getValue().buffer;
            if (buffer == null) {
                continue;
            }
            // Section vertices are local (0 to 16), so the offset is section origin minus camera.
            // For example, section x=2 with camera x=37.5 gives 32 - 37.5 = -5.5.
            shader.m_173356_("ChunkOffset")
                    .m_5889_((float) (x * 16 - cam.f_82479_), (float) (y * 16 - cam.f_82480_), (float) (z * 16 - cam.f_82481_));
            buffer.m_85921_();
            buffer.m_253207_(view, projection, shader);
        }
        drawClosing(shader, cam, view, projection);
        // Unbinds after the last draw, including the closing buffer.
        VertexBuffer.m_85931_();
        HollowShader.TYPE.m_110188_();
    }

    /** True for hollow stone. */
    private static boolean wall(ClientLevel level, BlockPos p) {
        // Reads through the level, so neighbours in other sections and chunks are seen too.
        return level.m_8055_(p).m_60713_(ModBlocks.HOLLOW_STONE.get());
    }

    private static Section build(ClientLevel level, int sx, int sy, int sz) {
        Section section = new Section();
        // A section outside the level's height range is stored empty.
        int index = level.m_151566_(sy);
        if (index < 0 || index >= level.m_151559_()) {
            return section;
        }
        LevelChunk chunk = level.m_6325_(sx, sz);
        LevelChunkSection blocks = chunk.m_183278_(index);
        // An all-air section has nothing to mesh.
        if (blocks.m_188008_()) {
            return section;
        }
        int ox = sx * 16;
        int oy = sy * 16;
        int oz = sz * 16;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BufferBuilder builder = null;

        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    // p is in world coordinates for neighbour lookups, while the section itself is
                    // read with local x, y, z.
                    p.m_122178_(ox + x, oy + y, oz + z);
                    if (!blocks.m_62982_(x, y, z).m_60713_(ModBlocks.HOLLOW_STONE.get())) {
                        continue;
                    }
                    for (Direction d : Direction.values()) {
                        if (wall(level, p.m_121945_(d))) {
                            continue; // face shared with another hollow stone.
                        }
                        // The builder is started lazily, so a section with no exposed face never
                        // gets a GPU buffer.
                        if (builder == null) {
                            builder = Tesselator.m_85913_().m_85915_();
                            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85822_);
                        }
                        face(builder, level, p.m_7949_(), d, ox, oy, oz);
                    }
                }
            }
        }

        if (builder == null) {
            return section;
        }
        // Uploads the finished mesh, then unbinds so later GL calls do not touch this buffer.
        section.buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        section.buffer.m_85921_();
        section.buffer.m_231221_(builder.m_231175_());
        VertexBuffer.m_85931_();
        return section;
    }

    /** Emits one exposed face, subdivided so the warp has vertices to work with. */
    private static void face(BufferBuilder out, ClientLevel level, BlockPos p, Direction d, int ox, int oy, int oz) {
        // t and b span the face: X faces use (z, y), Y faces use (x, z), Z faces use (x, y).
        Direction t = d.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        Direction b = d.m_122434_() == Direction.Axis.Y ? Direction.SOUTH : Direction.UP;
        // For these faces t × b points against the outward normal. Their corner order is flipped
        // so every face winds the same way seen from outside.
        boolean reversed = d == Direction.EAST || d == Direction.NORTH || d == Direction.UP;

        // Faces on the positive side sit one block further along their axis. The result is
        // relative to the section origin.
        float x0 = p.m_123341_() + (d == Direction.EAST ? 1 : 0) - ox;
        float y0 = p.m_123342_() + (d == Direction.UP ? 1 : 0) - oy;
        float z0 = p.m_123343_() + (d == Direction.SOUTH ? 1 : 0) - oz;
        // UV uses world coordinates along t and b, so texture and warp run on unbroken across
        // neighbouring blocks.
        float u0 = d.m_122434_() == Direction.Axis.X ? p.m_123343_() : p.m_123341_();
        float v0 = d.m_122434_() == Direction.Axis.Y ? p.m_123343_() : p.m_123342_();

        // An edge is pinned where the exposed surface of hollow stone does not continue past it.
        boolean pinU0 = !goesOn(level, p, t.m_122424_(), d);
        boolean pinU1 = !goesOn(level, p, t, d);
        boolean pinV0 = !goesOn(level, p, b.m_122424_(), d);
        boolean pinV1 = !goesOn(level, p, b, d);

        // One seed per face plane and one per block.
        int plane = d.m_122434_() == Direction.Axis.X ? p.m_123341_() + (d == Direction.EAST ? 1 : 0)
                : d.m_122434_() == Direction.Axis.Y ? p.m_123342_() + (d == Direction.UP ? 1 : 0)
                : p.m_123343_() + (d == Direction.SOUTH ? 1 : 0);
        // Coplanar faces with the same direction share this seed. An EAST face of block x=5 and a
        // WEST face of block x=6 both lie on plane 6 but differ by direction. Masked to fit a
        // colour byte.
        int planeSeed = mix(plane * 31 + d.ordinal() * 7) & 0xFF;
        int blockSeed = mix((p.m_123341_() * 73856093) ^ (p.m_123342_() * 19349663) ^ (p.m_123343_() * 83492791)) & 0xFF;

        // COLOR carries what the vertex cannot compute itself: pinned edges (R), the block seed (G)
        // and the plane seed (B).
        float nx = d.m_122429_();
        float ny = d.m_122430_();
        float nz = d.m_122431_();
        // Each face becomes CUTS × CUTS quads, giving 16 quads and 64 vertices with CUTS = 4.
        int[][] corners = reversed
                ? new int[][] {{0, 0}, {0, 1}, {1, 1}, {1, 0}}
                : new int[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

        for (int i = 0; i < CUTS; i++) {
            for (int j = 0; j < CUTS; j++) {
                for (int[] c : corners) {
                    int ci = i + c[0];
                    int cj = j + c[1];
                    float fu = ci / (float) CUTS;
                    float fv = cj / (float) CUTS;
                    // A vertex on any pinned edge is flagged, including corners touching only one
                    // pinned edge.
                    boolean pinned = (ci == 0 && pinU0) || (ci == CUTS && pinU1)
                            || (cj == 0 && pinV0) || (cj == CUTS && pinV1);
                    float x = x0 + t.m_122429_() * fu + b.m_122429_() * fv;
                    float y = y0 + t.m_122430_() * fu + b.m_122430_() * fv;
                    float z = z0 + t.m_122431_() * fu + b.m_122431_() * fv;
                    out.m_5483_(x, y, z).m_7421_(u0 + fu, v0 + fv).m_6122_(pinned ? 255 : 0, blockSeed, planeSeed, 255).m_5601_(nx, ny, nz).m_5752_();
                }
            }
        }
    }

    /** True when the neighbour toward {@code way} is hollow stone whose face toward {@code d} is exposed. */
    private static boolean goesOn(ClientLevel level, BlockPos p, Direction way, Direction d) {
        BlockPos next = p.m_121945_(way);
        // The surface continues only if the neighbour is hollow stone and its own face in
        // direction d is not covered.
        return wall(level, next) && !wall(level, next.m_121945_(d));
    }

    /** A cheap integer hash. */
    private static int mix(int h) {
        // Multiplication overflow wraps in Java, which the mixing relies on.
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        return h;
    }

    /**
     * Draws the closing cubes from {@link HollowScene} with the same shader as the scene, in a dynamic
     * buffer rebuilt every frame.
     */
    private static void drawClosing(ShaderInstance shader, Vec3 cam, Matrix4f view, Matrix4f projection) {
        // Each float[] needs at least six values: one corner's x, y, z, then the opposite
        // corner's.
        List<float[]> cubes = HollowScene.closing();
        if (cubes.isEmpty()) {
            return;
        }
        BufferBuilder out = Tesselator.m_85913_().m_85915_();
        out.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85822_);
        // Vertices relative to the camera's block, with the leftover fraction moved into ChunkOffset
        // below, so they stay small in float.
        int ax = (int) Math.floor(cam.f_82479_);
        int ay = (int) Math.floor(cam.f_82480_);
        int az = (int) Math.floor(cam.f_82481_);
        int n = 0;
        for (float[] c : cubes) {
            // The seed follows list position, so reordering the list changes each cube's seed.
            cube(out, c[0] - ax, c[1] - ay, c[2] - az, c[3] - ax, c[4] - ay, c[5] - az, c[0], c[1], c[2], n++);
        }
        if (closing == null) {
            closing = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }
        closing.m_85921_();
        // Re-uploaded every frame, since the cube list can change between frames.
        closing.m_231221_(out.m_231175_());
        shader.m_173356_("ChunkOffset").m_5889_((float) (ax - cam.f_82479_), (float) (ay - cam.f_82480_), (float) (az - cam.f_82481_));
        closing.m_253207_(view, projection, shader);
    }

    /** Emits the six faces of a box, with a per-cube seed carried in the colour. */
    private static void cube(BufferBuilder out, float x0, float y0, float z0, float x1, float y1, float z1,
                             float wx, float wy, float wz, int n) {
        // Masked to 0 to 255 so it fits a colour byte.
        int seed = mix(n * 977 + 13) & 0xFF;
        // quad(a, b, c, d, u, v, nx, ny, nz)
        quad(out, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, wz, wy, -1, 0, 0, seed); // -x
        quad(out, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, wz, wy, 1, 0, 0, seed);  // +x
        quad(out, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, wx, wz, 0, -1, 0, seed); // -y
        quad(out, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, wx, wz, 0, 1, 0, seed);  // +y
        quad(out, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, wx, wy, 0, 0, -1, seed); // -z
        quad(out, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, wx, wy, 0, 0, 1, seed);  // +z
    }

    private static void quad(BufferBuilder out, float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u, float v, float nx, float ny, float nz, int seed) {
        // Alpha is 0 here and 255 on wall faces, so the two differ in that byte. Each face spans
        // one UV unit regardless of box size.
        out.m_5483_(ax, ay, az).m_7421_(u, v).m_6122_(255, seed, seed ^ 0x5A, 0).m_5601_(nx, ny, nz).m_5752_();
        out.m_5483_(bx, by, bz).m_7421_(u + 1, v).m_6122_(255, seed, seed ^ 0x5A, 0).m_5601_(nx, ny, nz).m_5752_();
        out.m_5483_(cx, cy, cz).m_7421_(u + 1, v + 1).m_6122_(255, seed, seed ^ 0x5A, 0).m_5601_(nx, ny, nz).m_5752_();
        out.m_5483_(dx, dy, dz).m_7421_(u, v + 1).m_6122_(255, seed, seed ^ 0x5A, 0).m_5601_(nx, ny, nz).m_5752_();
    }

    /** Frees every mesh. */
    public static void clear() {
        for (Section section : SECTIONS.values()) {
            if (section.buffer != null) {
                section.buffer.close();
            }
        }
        SECTIONS.clear();
        if (closing != null) {
            closing.close();
            closing = null;
        }
        // Reset so the next hollow frame adopts the level afresh.
        builtFor = null;
    }

    /**
     * A section mesh depends on its neighbours, so the sections around a newly loaded chunk are dropped
     * to be meshed again.
     */
    @SubscribeEvent
    public static void onChunk(ChunkEvent.Load event) {
        // Only client-side loads matter, and with no meshes there is nothing to drop.
        if (!event.getLevel().m_5776_() || SECTIONS.isEmpty()) {
            return;
        }
        int cx = event.getChunk().m_7697_().f_45578_;
        int cz = event.getChunk().m_7697_().f_45579_;
        var it = SECTIONS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            int x = SectionPos.m_123213_(e.getKey());
            int z = SectionPos.m_123230_(e.getKey());
            // Every layer of the loaded column and its eight neighbours is dropped. onRender
            // rebuilds them when in reach.
            if (Math.abs(x - cx) <= 1 && Math.abs(z - cz) <= 1) {
                if (e.getValue().buffer != null) {
                    e.getValue().buffer.close();
                }
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Frees GPU buffers when leaving a server, even if no further render event arrives.
        clear();
    }
}
