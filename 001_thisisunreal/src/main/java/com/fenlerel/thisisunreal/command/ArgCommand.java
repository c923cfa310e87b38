/*
 * Registers the /unreal command tree only when the mod's DEV flag is on, so a permitted player can
 * print their story progress or jump straight into any story scene's test. The bare command and
 * the status literal both print the simulation, core and captured-stage values from StoryData. The
 * sim literal calls Simulation.test directly. Every other literal goes through test(), which first
 * forces the caller's simulation to 2 and then calls the matching story method on the same player.
 * Each branch returns 1 when it finishes.
 */
package com.fenlerel.thisisunreal.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fenlerel.thisisunreal.ThisIsUnreal;
import com.fenlerel.thisisunreal.story.Below;
import com.fenlerel.thisisunreal.story.Captured;
import com.fenlerel.thisisunreal.story.Corridors;
import com.fenlerel.thisisunreal.story.Deep;
import com.fenlerel.thisisunreal.story.Facility;
import com.fenlerel.thisisunreal.story.Finale;
import com.fenlerel.thisisunreal.story.Hollow;
import com.fenlerel.thisisunreal.story.Mind;
import com.fenlerel.thisisunreal.story.Rupture;
import com.fenlerel.thisisunreal.story.Simulation;
import com.fenlerel.thisisunreal.story.StoryData;
import com.fenlerel.thisisunreal.story.Vestibule;
import com.fenlerel.thisisunreal.story.Watched;
import com.fenlerel.thisisunreal.story.Zero;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /unreal} — DEV-only utility. Shows your progress and runs any
 * simulation's test so they can be tried independently.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal")
public final class ArgCommand {

    private ArgCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // With DEV off nothing is registered, so /unreal does not exist at all rather than failing
        // when used.
        if (!ThisIsUnreal.DEV) return;
        // All subcommands hang off one root literal, so the requires predicate with level 2 gates
        // the whole tree, status included.
        event.getDispatcher().register(
                Commands.m_82127_("unreal")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> status(ctx.getSource()))
                        .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                        .then(Commands.m_82127_("sim").executes(ctx -> {
                            // Unlike the literals built by test(), sim leaves the stored
                            // simulation value as it is before running.
                            Simulation.test(ctx.getSource().m_81375_());
                            return 1;
                        }))
                        .then(test("wake", Facility::test))
                        .then(test("run", Facility::testRun))
                        .then(test("tunnel", Hollow::test))
                        .then(test("bridge", Hollow::testBridge))
                        .then(test("caught", Facility::testRoom))
                        .then(test("hall", Facility::testHall))
                        .then(test("vestibule", Vestibule::test))
                        .then(test("mind", Mind::test))
                        .then(test("white", Corridors::test))
                        .then(test("core", Corridors::testCore))
                        .then(test("captured", Captured::testWhite))
                        .then(test("taken_core", Captured::testCore))
                        .then(test("hq", Captured::testHeadquarters))
                        .then(test("arsenal", Captured::testArsenal))
                        .then(test("rupture", Rupture::testRupture))
                        .then(test("crater", Deep::testCrater))
                        .then(test("deep", Deep::testDeep))
                        .then(test("below", Below::test))
                        .then(test("zero", Zero::test))
                        .then(test("watch", Watched::test))
                        .then(test("shot", Vestibule::testShot))
                        .then(test("finale", Finale::test))
        );
    }

    /** Subcommand that sets the caller's simulation to 2 and runs the given test on them. */
    private static LiteralArgumentBuilder<CommandSourceStack> test(
            String name, Test fn) {
        // The player lookup on the source and the test itself may throw CommandSyntaxException,
        // which propagates out of executes for Brigadier to report.
        return Commands.m_82127_(name).executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            // The simulation is set before fn runs so the scene starts from stage-2 state; the
            // player keeps simulation 2 afterwards, whatever it was before.
            StoryData.setSimulation(player, 2);
            fn.run(player);
            return 1;
        });
    }

    /**
     * A custom functional type is needed because the story test methods may throw the checked
     * CommandSyntaxException, which a plain Consumer could not declare.
     */
    private interface Test { void run(ServerPlayer player) throws CommandSyntaxException; }

    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.m_81375_();
        // All three values are read fresh from StoryData on each call, so the message reflects any
        // change a test just made.
        source.m_288197_(() -> Component.m_237113_(
                "simulation " + StoryData.simulation(p)
                        + ", core " + StoryData.coreDone(p)
                        + ", captured stage " + StoryData.captured(p)), false);
        return 1;
    }
}
