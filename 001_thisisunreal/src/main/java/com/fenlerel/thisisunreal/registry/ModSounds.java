/*
 * Registers 51 sound events under "thisisunreal" in one deferred register. Each event's registry
 * name and the sound location passed to SoundEvent come from the same string. The event helper
 * keeps the two from drifting apart and is used for every field except BONE_CRACK. Calling
 * register with the mod bus is what makes these entries exist, and get() on a field works only
 * after that registry event has run.
 */
package com.fenlerel.thisisunreal.registry;

import com.fenlerel.thisisunreal.ThisIsUnreal;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All mod sound events.
 */
public final class ModSounds {
    /**
     * Static fields initialize in textual order, and event() reads SOUNDS. SOUNDS must therefore
     * stay declared above every field that calls event(); otherwise event() would dereference null
     * during class initialization and the class would fail to load.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thisisunreal");

    /**
     * The lambda captures name, so the SoundEvent is built later inside the registry event from
     * ThisIsUnreal.id(name), the same string used as the registry key. For example,
     * event("ringing") registers "ringing" and builds its sound from ThisIsUnreal.id("ringing").
     */
    private static RegistryObject<SoundEvent> event(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(ThisIsUnreal.id(name)));
    }

    /**
     * BONE_CRACK is written out inline instead of through event(), but it ends up the same because
     * the name string appears in both places. Both strings must be edited together if it is
     * renamed.
     */
    public static final RegistryObject<SoundEvent> BONE_CRACK = SOUNDS.register("bone_crack",
            () -> SoundEvent.m_262824_(ThisIsUnreal.id("bone_crack")));

    /**
     * Each name is also the key the client's sounds.json must define for the event to have any
     * audio attached.
     */
    public static final RegistryObject<SoundEvent> CORRIDORS_AMBIENT = event("corridors_ambient");
    public static final RegistryObject<SoundEvent> GLITCH_NOISE = event("glitch_noise");
    public static final RegistryObject<SoundEvent> CORE_SIREN = event("core_siren");
    public static final RegistryObject<SoundEvent> CORE_MELTDOWN = event("core_meltdown");
    public static final RegistryObject<SoundEvent> AGENT_RADIO = event("agent_radio");
    public static final RegistryObject<SoundEvent> BLASTER_SHOT = event("blaster_shot");
    public static final RegistryObject<SoundEvent> RIFLE_SHOT = event("rifle_shot");
    public static final RegistryObject<SoundEvent> BEAST_SHRIEK = event("beast_shriek");
    public static final RegistryObject<SoundEvent> COLOSSUS_SCREAM = event("colossus_scream");
    public static final RegistryObject<SoundEvent> COLOSSUS_THEME = event("colossus_theme");
    public static final RegistryObject<SoundEvent> DEEP_AMBIENT = event("deep_ambient");
    public static final RegistryObject<SoundEvent> DEEP_SCREAM = event("deep_scream");
    public static final RegistryObject<SoundEvent> STATIC_BURST = event("static_burst");
    public static final RegistryObject<SoundEvent> GIANT_ROAR = event("giant_roar");
    public static final RegistryObject<SoundEvent> RUPTURE_THEME = event("rupture_theme");
    public static final RegistryObject<SoundEvent> ROOF_RUMBLE = event("roof_rumble");
    public static final RegistryObject<SoundEvent> HANGAR_TEAR = event("hangar_tear");
    public static final RegistryObject<SoundEvent> COLOSSUS_STEP = event("colossus_step");
    public static final RegistryObject<SoundEvent> DIGITAL_SHOT = event("digital_shot");
    public static final RegistryObject<SoundEvent> DIGIT_SHATTER = event("digit_shatter");
    public static final RegistryObject<SoundEvent> RINGING = event("ringing");
    public static final RegistryObject<SoundEvent> WIRE_GRAB = event("wire_grab");
    public static final RegistryObject<SoundEvent> LUNGE_HIT = event("lunge_hit");

    /**
     * The fields from here on follow the same pattern. A new sound needs only one more event(...)
     * line below SOUNDS, plus its resource entry.
     */
    public static final RegistryObject<SoundEvent> WIRE_CREAK = event("wire_creak");
    public static final RegistryObject<SoundEvent> HOLLOW_DRONE = event("hollow_drone");
    public static final RegistryObject<SoundEvent> HOLLOW_CALL = event("hollow_call");
    public static final RegistryObject<SoundEvent> GLITCH_SCREAM = event("glitch_scream");
    public static final RegistryObject<SoundEvent> SKIN_RIP = event("skin_rip");
    public static final RegistryObject<SoundEvent> RAGE = event("rage");
    public static final RegistryObject<SoundEvent> TENTACLES = event("tentacles");
    public static final RegistryObject<SoundEvent> COUGH = event("cough");
    public static final RegistryObject<SoundEvent> CROWD_STEPS = event("crowd_steps");
    public static final RegistryObject<SoundEvent> CAPSULE_OPEN = event("capsule_open");
    public static final RegistryObject<SoundEvent> VESTIBULE_AMBIENT = event("vestibule_ambient");
    public static final RegistryObject<SoundEvent> REVEAL = event("reveal");
    public static final RegistryObject<SoundEvent> MIND_THEME = event("mind_theme");
    public static final RegistryObject<SoundEvent> MEMORY = event("memory");
    public static final RegistryObject<SoundEvent> DEEP_DREAD = event("deep_dread");
    public static final RegistryObject<SoundEvent> ZERO_HUM = event("zero_hum");
    public static final RegistryObject<SoundEvent> CABLE_CUT = event("cable_cut");
    public static final RegistryObject<SoundEvent> POWER_DOWN = event("power_down");
    public static final RegistryObject<SoundEvent> SKY_BAM = event("sky_bam");
    public static final RegistryObject<SoundEvent> SKY_BREAK = event("sky_break");
    public static final RegistryObject<SoundEvent> THROW_WHOOSH = event("throw_whoosh");
    public static final RegistryObject<SoundEvent> FINALE_THEME = event("finale_theme");
    public static final RegistryObject<SoundEvent> MENU_AMBIENT = event("menu_ambient");
    public static final RegistryObject<SoundEvent> SIM_ECHO = event("sim_echo");
    public static final RegistryObject<SoundEvent> MONITOR_HUM = event("monitor_hum");
    public static final RegistryObject<SoundEvent> BULLET_TIME = event("bullet_time");
    public static final RegistryObject<SoundEvent> BULLET_HIT = event("bullet_hit");

    /**
     * This is the only step that attaches the 51 registrations to the mod bus. Without it, every
     * RegistryObject here stays empty and get() on any of them fails.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
