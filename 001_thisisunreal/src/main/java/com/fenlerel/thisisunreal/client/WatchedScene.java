package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.network.StoryPacket;
import com.fenlerel.thisisunreal.registry.ModSounds;
import com.fenlerel.thisisunreal.story.Watched;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The watched scene, seen from the client:
 * <ul>
 *   <li>footsteps behind you while you wait, then the view flies to a seat at the desk;</li>
 *   <li>six monitors on the desk, five of them showing live pictures of the room from two
 *       cameras, one of those as a close-up, and one with no signal;</li>
 *   <li>five figures walk down the room, then a sixth that stops at the desk and looks at you;</li>
 *   <li>a burst of static and glitch colour near the end.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public final class WatchedScene {
  private WatchedScene() {}

  /** How many ticks the view takes to fly from where you stand to the seat. */
  private static final int FLY = 50;
  /** When five figures start walking down the room. */
  private static final int AGENTS_AT = 96;
  /** When the sixth starts walking; it stops at the desk for LOOK_FOR ticks. */
  private static final int LOOKER_AT = 172;
  private static final int LOOK_FOR = 28;

  private static final ResourceLocation BLUE = ThisIsUnreal.id("textures/entity/agent_blue.png");
  private static final ResourceLocation RED = ThisIsUnreal.id("textures/entity/agent_red.png");
  private static final ResourceLocation GREEN = ThisIsUnreal.id("textures/entity/agent_green.png");

  /** Which picture each screen shows: 0 camera A, 1 camera B, 2 no signal. */
  private static final int[] FEED = {0, 1, 0, 1, 2, 0};
  private static final float[][] TINT = {
      {0.85F, 0.88F, 0.85F}, {0.5F, 1F, 0.55F}, {1F, 0.55F, 0.3F},
      {0.62F, 0.75F, 1F}, {0.9F, 0.9F, 0.9F}, {0.95F, 0.8F, 0.6F},
  };

  /** True where the screen shows a close-up of the middle of the picture. */
  private static final boolean[] CLOSE = {false, false, false, false, false, true};

  /** Size of one screen, and of the picture it shows. */
  private static final float MW = 2.6F, MH = 1.55F;
  private static final int FW = 384, FH = 216;
  @Nullable
  private static TextureTarget feedA, feedB;
  /** The room, described once, for the cameras to draw. Block, state, packed light. */
  @Nullable
  private static List<Object[]> surface;
  /** If it ever fails, the screens go black and the story does not. */
  private static boolean feedFailed;

  private static boolean active;
  private static Vec3 origin = Vec3.f_82478_;
  private static Vec3 eye0 = Vec3.f_82478_;
  private static Vec3 you0 = Vec3.f_82478_;
  private static long hereAt = -1, watchAt = -1;
  private static float yaw0, pitch0;
  private static int nextSteps;
  private static int frame;

  // ── the packet ─────────────────────────────────────────────────────────

  private static boolean here() {
    Minecraft mc = Minecraft.m_91087_();
    return active && mc.f_91073_ != null && mc.f_91074_ != null
        && mc.f_91073_.m_46472_() == Watched.WATCH;
  }

  private static float now(float partial) {
    Minecraft mc = Minecraft.m_91087_();
    // Game time plus the frame's fraction, so movement is smooth between ticks; 0 without a level.
    return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() + partial;
  }

  /** Ticks since the given game time plus the frame's fraction, kept small so it stays exact. */
  private static float since(long at, float partial) {
    Minecraft mc = Minecraft.m_91087_();
    return mc.f_91073_ == null ? -at : mc.f_91073_.m_46467_() - at + partial;
  }

  public static void accept(StoryPacket packet) {
    Minecraft mc = Minecraft.m_91087_();
    // A packet that arrives without a level or player is dropped.
    if (mc.f_91073_ == null || mc.f_91074_ == null) return;
    switch (packet.a()) {
      case 0 -> {
        active = true;
        origin = packet.p();
        hereAt = mc.f_91073_.m_46467_();
        watchAt = -1;
        // First footsteps 40 ticks after arriving, then every 60.
        nextSteps = 40;
        // Cleared so the room is scanned again around the new origin.
        surface = null;
      }
      case 1 -> {
        watchAt = mc.f_91073_.m_46467_();
        // The pose at this moment is where the flight and its turn start from.
        eye0 = mc.f_91074_.m_146892_();
        you0 = mc.f_91074_.m_20182_();
        yaw0 = mc.f_91074_.m_146908_();
        pitch0 = mc.f_91074_.m_146909_();
      }
      case 2 -> active = false;
      default -> { }
    }
  }

  // ── geometry ───────────────────────────────────────────────────────────

  /** Where the view settles once the flight is over. */
  private static Vec3 room() { return origin.m_82520_(23.8, 3.15, -8.0); }
  /** The point the settled view looks at. */
  private static Vec3 deskMiddle() { return origin.m_82520_(26.5, 3.4, -13.3); }
  /** The point the monitors face. */
  private static Vec3 chair() { return origin.m_82520_(26.5, 3.4, -10.5); }
  /** The point the flight path bends toward. */
  private static Vec3 wall() { return origin.m_82520_(26.5, 2.6, -1.5); }

  /** True once the view is being moved. */
  public static boolean movesView() {
    return here() && watchAt >= 0 && now(0) >= watchAt;
  }

  private static float ease(float k) {
    // Clamped first, so times past FLY give 1.
    k = Mth.m_14036_(k, 0, 1);
    // Smoothstep, starting and ending at zero speed: ease(0.25) is 0.15625 and ease(0.5) is 0.5.
    return k * k * (3 - 2 * k);
  }

  /** An arc, not a line — it bends toward the wall on the way. */
  private static Vec3 path(float k) {
    Vec3 a = eye0, b = wall(), c = room();
    // Two nested interpolations by the same k: the curve starts at eye0 and ends at room(), pulled
    // toward wall() without passing through it.
    return a.m_165921_(b, k).m_165921_(b.m_165921_(c, k), k);
  }

  public static Vec3 position(float partial) {
    float s = since(watchAt, partial);
    if (s < FLY) return path(ease(s / FLY));
    // and then settled — still breathing, because a fixed camera is not a person
    return room().m_82520_(
        Mth.m_14031_(s * 0.031F) * 0.03, Mth.m_14031_(s * 0.023F) * 0.02,
        Mth.m_14089_(s * 0.027F) * 0.02);
  }

  private static float yawTo(Vec3 eye, Vec3 target) {
    Vec3 d = target.m_82546_(eye);
    // Radians to degrees, shifted by 90 so that a target straight along +z gives 0 and one along
    // +x gives -90.
    return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90;
  }

  private static float pitchTo(Vec3 eye, Vec3 target) {
    Vec3 d = target.m_82546_(eye);
    // Negated so a target above the eye gives a negative pitch. A rise of 1 over a horizontal 1
    // gives -45.
    return (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
  }

  public static float yaw(float partial) {
    float s = since(watchAt, partial);
    // it looks at the middle of the desk, with a slight sway
    float at = yawTo(room(), deskMiddle()) + Mth.m_14031_(s * 0.019F) * 0.6F;
    if (s < FLY) return Mth.m_14189_(ease(s / FLY), yaw0, at);
    return at;
  }

  public static float pitch(float partial) {
    float s = since(watchAt, partial);
    float at = pitchTo(room(), deskMiddle()) + Mth.m_14031_(s * 0.017F) * 0.4F;
    if (s < FLY) return Mth.m_14179_(ease(s / FLY), pitch0, at);
    return at;
  }

  // ── your own view ──────────────────────────────────────────────────────

  /** The hand is hidden while the view is moved. */
  @SubscribeEvent
  public static void onHand(RenderHandEvent event) {
    if (movesView()) event.setCanceled(true);
  }

  /** Footsteps behind you while you wait, then the sounds of the scene on their ticks. */
  @SubscribeEvent
  public static void onTick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !here()) return;
    Minecraft mc = Minecraft.m_91087_();
    if (mc.m_91104_()) return;
    LocalPlayer you = mc.f_91074_;
    long t = mc.f_91073_.m_46467_();
    if (watchAt < 0) {
      if (--nextSteps <= 0) {
        nextSteps = 60;
        // Nine blocks behind you on the level, whatever your pitch, and one up.
        Vec3 behind = you.m_20182_()
            .m_82546_(you.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(9))
            .m_82520_(0, 1, 0);
        Sounds.keep(behind, ModSounds.CROWD_STEPS.get(), SoundSource.HOSTILE, 1.4F, 1.1F);
      }
      return;
    }
    long s = t - watchAt;
    // s counts whole ticks, so each sound fires on the one tick that matches.
    if (s == 2) Sounds.near(ModSounds.GLITCH_NOISE.get(), SoundSource.MASTER, 0.6F, 0.6F);
    if (s == 42 || s == 200) Sounds.near(ModSounds.MONITOR_HUM.get(), SoundSource.MASTER, 0.9F, 1F);
    if (s == AGENTS_AT) {
      Sounds.keep(origin.m_82520_(17, 1.5, -10), ModSounds.CROWD_STEPS.get(),
          SoundSource.HOSTILE, 1.8F, 1.15F);
    }
    if (s == AGENTS_AT + 20) {
      Sounds.keep(origin.m_82520_(35, 1.5, -10), ModSounds.CROWD_STEPS.get(),
          SoundSource.HOSTILE, 1.6F, 1.1F);
    }
    if (s == 190) {
      Sounds.near(ModSounds.STATIC_BURST.get(), SoundSource.MASTER, 0.55F, 0.7F);
      Fx.Look l = new Fx.Look();
      l.glitch = 0.6F;
      l.chroma = 1.6F;
      Fx.hit(l, 700);
    }
  }

  /** A red, grainy look while you wait; a distortion that swells and fades during the flight. */
  @SubscribeEvent
  public static void onFrame(TickEvent.RenderTickEvent event) {
    if (event.phase != TickEvent.Phase.START || !here()) return;
    Fx.Look l = new Fx.Look();
    if (!movesView()) {
      l.vignette = 0.45F;
      l.grain = 0.15F;
      l.tintAmt = 0.12F;
      l.tintR = 1F;
      l.tintG = 0.3F;
      l.tintB = 0.3F;
      Fx.want(l);
      return;
    }
    float s = since(watchAt, event.renderTickTime);
    if (s < FLY) {
      // 0 at the start, 1 at s 25, 0 again at s 50. Glitch is squared, so it stays low except near
      // the middle.
      float peak = Mth.m_14031_((float) Math.PI * Mth.m_14036_(s / FLY, 0, 1));
      l.radial = 1.1F * peak;
      l.chroma = 2.2F * peak;
      l.glitch = 0.5F * peak * peak;
      Fx.want(l);
    }
  }

  // ── the floor under you ────────────────────────────────────────────────

  /** The blocks of the room that touch air, with their light, for the cameras to draw. */
  private static List<Object[]> surface() {
    if (surface != null) return surface;
    Minecraft mc = Minecraft.m_91087_();
    List<Object[]> out = new ArrayList<>();
    BlockPos base = BlockPos.m_274446_(origin);
    // 35 by 5 by 5 cells, 875 lookups, done once. The result stays cached until a start packet or
    // logout clears it, so later block changes are not seen.
    for (int x = 8; x <= 42; x++) for (int z = -2; z <= 2; z++) for (int y = 0; y <= 4; y++) {
      BlockPos at = base.m_7918_(x, y, z);
      BlockState state = mc.f_91073_.m_8055_(at);
      if (state.m_60795_()) continue;
      BlockPos lit = null;
      // The light comes from the last air neighbour found whose z is within one of the base. A
      // block with no such neighbour is left out.
      for (Direction d : Direction.values()) {
        if (mc.f_91073_.m_8055_(at.m_121945_(d)).m_60795_()
            && Math.abs(at.m_121945_(d).m_123343_() - base.m_123343_()) <= 1) lit = at.m_121945_(d);
      }
      if (lit == null) continue;
      // Block position, state and packed light, read back by index and cast in feed.
      out.add(new Object[]{at, state, LevelRenderer.m_109541_(mc.f_91073_, lit)});
    }
    surface = out;
    return out;
  }

  private static Vec3 camA() { return origin.m_82520_(35.5, 3.75, 1.55); }
  private static Vec3 camB() { return origin.m_82520_(17.5, 3.75, -1.55); }

  /** Draws the room into one camera's picture per frame, the two cameras taking turns,
   *  right after the sky. */
  @SubscribeEvent
  public static void onSky(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || !movesView() || feedFailed) return;
    float s = since(watchAt, event.getPartialTick());
    // The screens show no picture before s 30 either.
    if (s < 30) return;
    Minecraft mc = Minecraft.m_91087_();
    try {
      if (feedA == null) {
        // Both targets are made together, on the first frame that needs them, and kept from then
        // on.
        feedA = new TextureTarget(FW, FH, true, Minecraft.f_91002_);
        feedB = new TextureTarget(FW, FH, true, Minecraft.f_91002_);
      }
      // Both cameras aim 1.2 above where you stood when the flight began.
      Vec3 at = you0.m_82520_(0, 1.2, 0);
      // The cameras take turns, so each picture is redrawn every other frame.
      if (frame++ % 2 == 0) {
        feed(feedA, camA(), at, event.getPartialTick());
      } else {
        feed(feedB, camB(), at, event.getPartialTick());
      }
    } catch (Exception e) {
      feedFailed = true;
      // Nothing clears feedFailed, so after one failure onSky returns at once and the screens stay
      // dark.
      ThisIsUnreal.LOGGER.warn("The cameras' pictures would not draw: {}", e.toString());
    } finally {
      // Runs even after a failure: the camera pictures bind their own target, so the game's main
      // target has to be bound for writing again before the rest of the world is drawn.
      mc.m_91385_().m_83947_(true);
    }
  }

  private static void feed(TextureTarget target, Vec3 eye, Vec3 look, float partial) {
    Minecraft mc = Minecraft.m_91087_();
    // Push the global state back the way we found it, or this leaks into the world.
    Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
    var oldSort = RenderSystem.getVertexSorting();
    float oldFs = RenderSystem.getShaderFogStart(), oldFe = RenderSystem.getShaderFogEnd();
    float[] oldFog = RenderSystem.getShaderFogColor().clone();

    target.m_83931_(0.02F, 0F, 0F, 1F);
    target.m_83954_(Minecraft.f_91002_);
    target.m_83947_(true);

    // 1.2217305 radians is 70 degrees of field of view; 384 / 216 gives a 16:9 picture.
    RenderSystem.setProjectionMatrix(
        new Matrix4f().setPerspective(1.2217305F, (float) FW / FH, 0.05F, 96F),
        VertexSorting.f_276450_);
    PoseStack model = RenderSystem.getModelViewStack();
    // Pushed and set to identity here, popped at the end of feed; the two must stay paired.
    model.m_85836_();
    model.m_166856_();
    RenderSystem.applyModelViewMatrix();
    RenderSystem.setShaderFogStart(5);
    RenderSystem.setShaderFogEnd(30);
    // The same dark red as the clear colour above and the fog colour in onFogColour.
    RenderSystem.setShaderFogColor(0.03F, 0, 0);
    RenderSystem.enableDepthTest();
    mc.f_91063_.m_109154_().m_109896_();

    PoseStack ps = new PoseStack();
    ps.m_252781_(Axis.f_252529_.m_252977_(pitchTo(eye, look)));
    ps.m_252781_(Axis.f_252436_.m_252977_(yawTo(eye, look) + 180));

    MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
    BlockRenderDispatcher dispatcher = mc.m_91289_();
    for (Object[] cell : surface()) {
      BlockPos at = (BlockPos) cell[0];
      ps.m_85836_();
      // Blocks are placed relative to the camera, so the translations stay small.
      ps.m_85837_(at.m_123341_() - eye.f_82479_, at.m_123342_() - eye.f_82480_,
          at.m_123343_() - eye.f_82481_);
      dispatcher.m_110912_((BlockState) cell[1], ps, buffers, (Integer) cell[2],
          OverlayTexture.f_118083_);
      ps.m_85849_();
    }
    buffers.m_109911_();

    // The camera films the room, and the room includes you.
    LocalPlayer you = mc.f_91074_;
    // Your turn since the flight began, wrapped and held within 75 degrees either way. Pitch is
    // held within 60, and both go to radians.
    float turned = Mth.m_14036_(Mth.m_14177_(you.m_146908_() - yaw0), -75, 75);
    Watcher.Posture posture = new Watcher.Posture(Mth.m_14036_(you.m_146909_(), -60, 60) * 0.017453292F,
        turned * 0.017453292F, 0, 0, 0, 0.05F, 0.05F, -0.05F, -0.05F, 0, 0);
    Watcher.drawPosed(ps, buffers, eye, you0, yaw0, posture, you.m_108560_());
    buffers.m_109911_();

    model.m_85849_();
    RenderSystem.applyModelViewMatrix();
    RenderSystem.setProjectionMatrix(oldProjection, oldSort);
    RenderSystem.setShaderFogStart(oldFs);
    RenderSystem.setShaderFogEnd(oldFe);
    RenderSystem.setShaderFogColor(oldFog[0], oldFog[1], oldFog[2], oldFog[3]);
  }

  // ── the people ─────────────────────────────────────────────────────────

  /** Where one of the six stands at this moment of the scene. */
  private static Vec3 agentAt(int i, float s) {
    if (i < 5) {
      // five of them walk down the room, a few ticks apart
      float t = (s - AGENTS_AT - i * 7);
      if (t < 0) return null;
      // 0.34 blocks a tick from x 9, gone past x 43 100 ticks later. With the 7-tick stagger the
      // first walks from s 96 to 196 and the fifth from s 124 to 224.
      double along = 9 + t * 0.34;
      if (along > 43) return null;
      // alternately a little to either side of the line
      return origin.m_82520_(along, 1, -10.4 + (i % 2 == 0 ? 0.3 : -0.3));
    }
    // the sixth walks to the desk, stops there and looks, then walks on
    float t = s - LOOKER_AT;
    // the time it takes to walk from x 9 to x 24
    float stop = 15 / 0.3F;
    if (t < 0) return null;
    // Three legs: 0.3 blocks a tick from x 9 to x 24 (50 ticks), a stop of LOOK_FOR ticks, then
    // 0.36 a tick. It passes x 43 about 53 ticks later, so it is gone near s 303.
    double x = t < stop ? 9 + t * 0.3 : t < stop + LOOK_FOR ? 24 : 24 + (t - stop - LOOK_FOR) * 0.36;
    if (x > 43) return null;
    return origin.m_82520_(x, 1, -10.1);
  }

  private static boolean looking(float s) {
    float t = s - LOOKER_AT;
    // Must match the stop in agentAt, or the figure would turn to face the camera while still
    // walking. With LOOKER_AT 172 it looks from s 222 to s 250.
    float stop = 15 / 0.3F;
    return t >= stop && t < stop + LOOK_FOR;
  }

  private static boolean disturbed(float s) {
    // Two windows: s 117 to 167, while the five are walking, and the sixth's stop at the desk.
    return s > AGENTS_AT + 20 && s < LOOKER_AT - 4 || looking(s);
  }

  /** The six monitors and the figures walking past them, drawn after entities. */
  @SubscribeEvent
  public static void onRender(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !here()) return;
    Minecraft mc = Minecraft.m_91087_();

    Camera cam = event.getCamera();
    Vec3 eye = cam.m_90583_();
    PoseStack ps = event.getPoseStack();
    MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
    float t = now(event.getPartialTick());
    // -1 before the watch starts, which keeps the figures and disturbed screens off.
    float s = watchAt < 0 ? -1 : since(watchAt, event.getPartialTick());

    // Standing in the other room, the monitors are not ours to look at.
    if (eye.f_82481_ - origin.f_82481_ > -2 && !movesView()) return;

    // The monitors first.
    for (int i = 0; i < 6; i++) monitor(ps, buffers, eye, mc, i, t, s);

    // Then the figures, tinted grey-blue.
    if (s < 0) return;
    // This tint is static and shared, so it is set back to 1 after the loop.
    Watcher.tintR = 0.3F; Watcher.tintG = 0.32F; Watcher.tintB = 0.38F;
    for (int i = 0; i < 6; i++) {
      Vec3 at = agentAt(i, s);
      if (at == null) continue;
      // The last one turns to face the camera while it stands at the desk.
      boolean sick = looking(s) && i == 5;
      // -90 faces +x, the way they walk, in the convention of yawTo.
      float turn = sick ? yawTo(at, eye) : -90;
      float walk = sick ? 0 : Mth.m_14031_(s * 1.1F + i) * 0.85F;
      Watcher.draw(ps, buffers, eye, at, turn, walk,
          false, 0, null, i == 5 ? RED : i == 2 ? GREEN : BLUE);
    }
    Watcher.tintR = Watcher.tintG = Watcher.tintB = 1;
    buffers.m_109911_();
  }

  /** One of the six monitors on the desk: frame, picture, static, text and glow. */
  private static void monitor(PoseStack ps, MultiBufferSource.BufferSource buffers,
      Vec3 eye, Minecraft mc, int i, float t, float s) {
    int col = i % 3, row = i / 3;
    // Columns sit 2.95 apart around x 26.5, rows 1.73 apart, and the two outer columns stand 0.35
    // further back.
    Vec3 centre = origin.m_82520_(26.5 + (col - 1) * 2.95, 2.894999976158142 + row * 1.7299999523162841,
        -13.25 - Math.abs(col - 1) * 0.35);
    // It faces the chair.
    Vec3 normal = chair().m_82546_(centre).m_82542_(1, 0, 1).m_82541_();
    Vec3 across = new Vec3(normal.f_82481_, 0, -normal.f_82479_);
    Vec3 up = new Vec3(0, 1, 0);
    float[] tint = TINT[i];
    boolean broken = s >= 0 && disturbed(s);
    // The seed changes every two ticks and differs per screen, so static and dropouts hold for two
    // ticks instead of changing every frame. At t 101.4, screen 3 gets 50 * 31 + 3.
    RandomSource rnd = RandomSource.m_216335_((long) (t / 2) * 31 + i);

    Matrix4f m = ps.m_85850_().m_252922_();
    // Positions are taken relative to the camera before any vertex is made.
    Vec3 c = centre.m_82546_(eye);
    Vec3 hw = across.m_82490_(MW / 2), hh = up.m_82490_(MH / 2);

    // The frame, and a small stand below it.
    VertexConsumer flat = buffers.m_6299_(RenderType.m_269166_());
    Vec3 into = normal.m_82490_(-0.32);
    // The frame's centre sits 0.16 behind the screen, 0.17 deep each way, with 0.1 of border.
    Vec3 mouth = c.m_82520_(into.f_82479_ * 0.5, into.f_82480_ * 0.5, into.f_82481_ * 0.5);
    box(flat, m, mouth, across.m_82490_(MW / 2 + 0.1), up.m_82490_(MH / 2 + 0.1),
        normal.m_82490_(0.17), new float[]{0.05F, 0.05F, 0.06F, 1});
    box(flat, m, c.m_82549_(into.m_82490_(0.6)).m_82492_(0, MH / 2 + 0.06, 0), across.m_82490_(0.12),
        up.m_82490_(0.12), normal.m_82490_(0.08), new float[]{0.04F, 0.04F, 0.05F, 1});
    buffers.m_109912_(RenderType.m_269166_());

    // The picture, or a dark screen when there is none.
    Vec3 glass = c.m_82520_(normal.f_82479_ * 0.01, normal.f_82480_ * 0.01, normal.f_82481_ * 0.01);
    // A disturbed screen loses its picture about one time in three, per two-tick seed.
    boolean dropout = broken && rnd.m_188503_(3) == 0;
    TextureTarget feedTex = FEED[i] == 0 ? feedA : FEED[i] == 1 ? feedB : null;
    if (feedTex != null && !dropout && !feedFailed && s >= 30) {
      // a close screen shows only the middle of the picture
      float u0 = CLOSE[i] ? 0.3F : 0, u1 = CLOSE[i] ? 0.7F : 1;
      float v0 = CLOSE[i] ? 0.3F : 0, v1 = CLOSE[i] ? 0.75F : 1;
      RenderSystem.enableDepthTest();
      // Drawn at once with its own shader and texture, since the texture is set on the global
      // state, not through the shared buffers.
      RenderSystem.setShader(GameRenderer::m_172820_);
      RenderSystem.setShaderTexture(0, feedTex.m_83975_());
      BufferBuilder b = Tesselator.m_85913_().m_85915_();
      b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
      // v 0 is at the bottom edge, as framebuffer textures are stored bottom-up.
      texVertex(b, m, glass.m_82546_(hw).m_82546_(hh), u0, v0, tint);
      texVertex(b, m, glass.m_82549_(hw).m_82546_(hh), u1, v0, tint);
      texVertex(b, m, glass.m_82549_(hw).m_82549_(hh), u1, v1, tint);
      texVertex(b, m, glass.m_82546_(hw).m_82549_(hh), u0, v1, tint);
      BufferUploader.m_231202_(b.m_231175_());
    } else {
      VertexConsumer dark = buffers.m_6299_(RenderType.m_269166_());
      quad(dark, m, glass.m_82546_(hw).m_82546_(hh), glass.m_82549_(hw).m_82546_(hh),
          glass.m_82549_(hw).m_82549_(hh), glass.m_82546_(hw).m_82549_(hh),
          tint[0] * 0.06F, tint[1] * 0.06F, tint[2] * 0.06F, 1);
      buffers.m_109912_(RenderType.m_269166_());
    }

    // Static over a disturbed screen, and always over the one without a signal.
    VertexConsumer noise = buffers.m_6299_(RenderType.m_269166_());
    // Each layer sits further toward the viewer: glass 0.01, static 0.022, text 0.025, glow 0.04.
    Vec3 gap = glass.m_82549_(normal.m_82490_(0.01));
    if (broken || FEED[i] == 2) {
      // Grains are 0.045 by 0.03, each a random grey at 0.85 alpha.
      int dots = FEED[i] == 2 ? 240 : 150;
      for (int n = 0; n < dots; n++) {
        Vec3 p = gap.m_82549_(across.m_82490_((rnd.m_188501_() - 0.5F) * MW))
            .m_82549_(up.m_82490_((rnd.m_188501_() - 0.5F) * MH))
            .m_82549_(normal.m_82490_(0.002));
        float l = rnd.m_188501_();
        quad(noise, m, p, p.m_82549_(across.m_82490_(0.045)),
            p.m_82549_(across.m_82490_(0.045)).m_82549_(up.m_82490_(0.03)),
            p.m_82549_(up.m_82490_(0.03)), l, l, l, 0.85F);
      }
    }
    buffers.m_109912_(RenderType.m_269166_());

    // The caption and clock in the top corner, and the words below them.
    Font font = mc.f_91062_;
    Vec3 label = gap.m_82546_(hw).m_82549_(hh)
        .m_82549_(across.m_82490_(0.08)).m_82546_(up.m_82490_(0.08))
        .m_82549_(normal.m_82490_(0.005));
    ps.m_85836_();
    ps.m_85837_(label.f_82479_, label.f_82480_, label.f_82481_);
    ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(normal.f_82479_, normal.f_82481_)));
    // The y scale is negative because text is laid out downward.
    ps.m_85841_(0.0095F, -0.0095F, 0.0095F);
    // Opaque ARGB from the tint: {0.5, 1, 0.55} gives 0xFF7FFF8C.
    int ink = 0xFF000000 | ((int) (tint[0] * 255) << 16) | ((int) (tint[1] * 255) << 8) | (int) (tint[2] * 255);
    // Seconds since the start packet, at 20 ticks a second; minutes wrap at 60.
    int secs = (int) ((t - hereAt) / 20);
    String tag = (FEED[i] == 2 ? "CAM 0" + (i + 1)
        : "CAM 0" + (FEED[i] + 1) + (CLOSE[i] ? " x4" : "")
            + ((int) t / 10 % 2 == 0 ? "  \u25CF REC" : ""));
    font.m_271703_(tag, 0, 0, ink,
        false, ps.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
    String clock = String.format("05.10.2089  00:%02d:%02d", secs / 60 % 60, secs % 60);
    font.m_271703_(clock, 0, 10, ink, false, ps.m_85850_().m_252922_(), buffers,
        Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
    if (FEED[i] == 2) {
      // a screen without a signal; now and then it shows a large "0" instead
      boolean whisper = (int) (t / 10F) % 9 == 4;
      if (whisper) {
        ps.m_85836_();
        ps.m_85841_(6, 6, 1);
        font.m_271703_("0", 30, 6, 0xFFF0F0F0, false, ps.m_85850_().m_252922_(), buffers,
            Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
        ps.m_85849_();
      } else {
        font.m_272077_(Component.m_237115_("watch.thisisunreal.no_signal"), 80, 70, 0xFFE0E0E0,
            false, ps.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
      }
    } else {
      font.m_272077_(Component.m_237115_("watch.thisisunreal.subject"), 0, 140, ink, false,
          ps.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
    }
    // On for 4 ticks, off for 4.
    if (broken && (int) t / 4 % 2 == 0) {
      font.m_272077_(Component.m_237115_("watch.thisisunreal.found"), 160, 140, 0xFFFF3030,
          false, ps.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
    }
    ps.m_85849_();
    buffers.m_109911_();

    // A soft glow around each screen, brighter on a disturbed one.
    VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
    // 0.12, or 0.2 on a disturbed screen, pulsing between 70% and 100% of that.
    float pool = (broken ? 0.2F : 0.12F) * (0.85F + 0.15F * Mth.m_14031_(t * 0.3F + i));
    Vec3 gw = across.m_82490_(MW / 2 + 0.7);
    Vec3 gh = up.m_82490_(MH / 2 + 0.7);
    Vec3 gf = gap.m_82549_(normal.m_82490_(0.02));
    quad(glow, m, gf.m_82546_(gw).m_82546_(gh), gf.m_82549_(gw).m_82546_(gh),
        gf.m_82549_(gw).m_82549_(gh), gf.m_82546_(gw).m_82549_(gh),
        tint[0] * pool, tint[1] * pool, tint[2] * pool, pool);
    buffers.m_109912_(RenderType.m_110502_());
  }

  /** One textured, tinted corner of a camera picture. */
  private static void texVertex(BufferBuilder b,
      Matrix4f m, Vec3 at, float u, float v, float[] tint) {
    b.m_252986_(m, (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_)
        .m_7421_(u, v).m_85950_(tint[0], tint[1], tint[2], 1).m_5752_();
  }

  // ── drawing ────────────────────────────────────────────────────────────

  private static void box(VertexConsumer out, Matrix4f m, Vec3 c, Vec3 x, Vec3 y, Vec3 z,
      float[] color) {
    Vec3[] v = new Vec3[8];
    for (int i = 0; i < 8; i++) {
      // The bits of i pick the corner: bit 0 the side along x, bit 1 along y, bit 2 along z.
      v[i] = c.m_82549_(x.m_82490_((i & 1) == 0 ? -1 : 1))
          .m_82549_(y.m_82490_((i & 2) == 0 ? -1 : 1))
          .m_82549_(z.m_82490_((i & 4) == 0 ? -1 : 1));
    }
    int[][] sides = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}};
    // A light from above and one less bright from below, so the boxes are not flat paint.
    float[] shade = {0.8F, 0.9F, 0.7F, 0.7F, 0.5F, 1F};
    for (int i = 0; i < 6; i++) {
      int[] f = sides[i];
      quad(out, m, v[f[0]], v[f[1]], v[f[2]], v[f[3]],
          color[0] * shade[i], color[1] * shade[i], color[2] * shade[i], color[3]);
    }
  }

  private static void quad(VertexConsumer out, Matrix4f m,
      Vec3 a, Vec3 b, Vec3 c, Vec3 d, float r, float g, float bl, float al) {
    out.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(r, g, bl, al).m_5752_();
    out.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(r, g, bl, al).m_5752_();
    out.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, bl, al).m_5752_();
    out.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_85950_(r, g, bl, al).m_5752_();
  }

  // ── the room around you ────────────────────────────────────────────────

  @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
  public static void onFog(ViewportEvent.RenderFog event) {
    if (!here()) return;
    event.setNearPlaneDistance(2);
    // Farther while the view is moved, so more of the room shows.
    event.setFarPlaneDistance(movesView() ? 40 : 26);
    // Cancelled so the changed distances are used; lowest priority and receiveCanceled let this
    // handler have the last word.
    event.setCanceled(true);
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void onFogColour(ViewportEvent.ComputeFogColor event) {
    if (!here()) return;
    event.setRed(0.03F);
    event.setGreen(0);
    event.setBlue(0);
  }

  @SubscribeEvent
  public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
    // The textures and feedFailed are kept.
    active = false;
    watchAt = -1;
    surface = null;
  }
}
