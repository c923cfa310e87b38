/*
 * Declares four entity types in one deferred register and supplies attribute sets for the two
 * living mobs, Glitch and CapsuleRunner. A single call to register, made during mod construction,
 * attaches both the register and the attribute listener to the mod bus. The RegistryObject fields
 * resolve only after the entity registry event has run, so get() on them works only from then on.
 */
package com.fenlerel.thisisunreal.registry;

import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.entity.CapsuleRunner;
import com.fenlerel.thisisunreal.entity.Colossus;
import com.fenlerel.thisisunreal.entity.FloatingBlock;
import com.fenlerel.thisisunreal.entity.Glitch;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod entity types and the attribute sets of the living ones.
 */
public final class ModEntities {
    private ModEntities() {}

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thisisunreal");

    /**
     * Each type is built lazily inside its supplier. All four use MobCategory.MISC, and each takes
     * its description id from ThisIsUnreal.id with the same path as its registry name, so the two
     * strings have to be changed together.
     */
    public static final RegistryObject<EntityType<Colossus>> COLOSSUS = ENTITIES.register(
            "colossus",
            () -> EntityType.Builder.m_20704_(Colossus::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(16).m_20717_(1).m_20719_()
                    .m_20712_(ThisIsUnreal.id("colossus").toString()));

    public static final RegistryObject<EntityType<Glitch>> GLITCH = ENTITIES.register(
            "glitch",
            () -> EntityType.Builder.m_20704_(Glitch::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(10).m_20717_(1).m_20719_().m_20698_()
                    .m_20712_(ThisIsUnreal.id("glitch").toString()));

    public static final RegistryObject<EntityType<FloatingBlock>> FLOATING_BLOCK = ENTITIES.register(
            "floating_block",
            () -> EntityType.Builder.m_20704_(FloatingBlock::new, MobCategory.MISC)
                    .m_20699_(0.98F, 0.98F).m_20702_(10).m_20717_(20).m_20719_().m_20698_()
                    .m_20712_(ThisIsUnreal.id("floating_block").toString()));

    /**
     * CAPSULE_RUNNER's builder chain is shorter than GLITCH's even though both pass the same 0.6F
     * and 1.8F pair. Any setting the other chains add is absent here.
     */
    public static final RegistryObject<EntityType<CapsuleRunner>> CAPSULE_RUNNER = ENTITIES.register(
            "capsule_runner",
            () -> EntityType.Builder.m_20704_(CapsuleRunner::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(10).m_20698_()
                    .m_20712_(ThisIsUnreal.id("capsule_runner").toString()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        // The attribute listener goes on the same mod bus as the register, so no separate
        // subscription is needed for the attribute event.
        modBus.addListener(ModEntities::onAttributes);
    }

    /**
     * Attribute sets are put only for GLITCH and CAPSULE_RUNNER; COLOSSUS and FLOATING_BLOCK get
     * none here. Each builder returned by createAttributes is finished by the trailing call before
     * it goes into the event. The event fires after registration, so the get() calls resolve.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(GLITCH.get(), Glitch.createAttributes().m_22265_());
        event.put(CAPSULE_RUNNER.get(), CapsuleRunner.createAttributes().m_22265_());
    }
}
