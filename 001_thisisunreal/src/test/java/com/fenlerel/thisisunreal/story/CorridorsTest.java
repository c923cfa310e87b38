/*
 * Runs the white corridors. The USB port refuses without the flash drive, the pedestal hands the
 * drive over and the port takes it. The terminal then asks for a password and a yes before the
 * core goes out and a rift leads to Watched. Positions derive from Corridors.portOf and
 * pedestalOf, so offsets such as port x - 41.5 for the hall's door and port x - 172.5 for the
 * corridor's start hold wherever the corridors sit. Screens are driven through ClientBoot with
 * typed text and the Enter key.
 */
package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.block.DrivePedestalBlock;
import com.fenlerel.thisisunreal.block.UsbPortBlock;
import com.fenlerel.thisisunreal.client.TerminalScreen;
import com.fenlerel.thisisunreal.registry.ModItems;

import host.ClientBoot;
import host.Shown;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S7: the white corridors, from the pedestal's drive to the booth's terminal, the core going out and the rift. */
class CorridorsTest extends HostTest {
    /**
     * GLFW's key code for Enter.
     */
    private static final int ENTER = 257;

    /** Stands the player at the spot (walked there), feet at y. */
    private void standAt(double x, double y, double z) {
        player.m_6034_(x, y, z);
        ticks(1);
    }

    /** Goes to the drive's room, next to the pedestal where there is room to stand, and clicks it. */
    private void takeTheDrive() {
        BlockPos pedestal = Corridors.pedestalOf(player);
        // Sides are tried west, east, north, south, and the first with room to stand by both
        // checks is used. If none has room, the player is not moved before the click.
        for (Direction side : new Direction[] {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH}) {
            BlockPos at = pedestal.m_121945_(side);
            if (player.m_9236_().m_8055_(at).m_60795_() && player.m_9236_().m_8055_(at.m_7494_()).m_60795_()) {
                standAt(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
                break;
            }
        }
        useOn(pedestal);
    }

    /** Goes into the booth, in front of the USB port, and clicks it. */
    private void clickThePort() {
        BlockPos port = Corridors.portOf(player);
        // The spot in front of the port is 1.5 lower in x and one block lower in y, centred in z.
        standAt(port.m_123341_() - 1.5, port.m_123342_() - 1, port.m_123343_() + 0.5);
        useOn(port);
        ticks(3);
    }

    /** Types into the terminal screen the console opened, then Enter. */
    private void answer(String text) {
        // With no TerminalScreen open the failure message lists every shown line, so it tells what
        // the scene did instead.
        assertTrue(ClientBoot.minecraft().f_91080_ instanceof TerminalScreen, String.join("\n", Shown.lines()));
        ClientBoot.type(text);
        ClientBoot.pressKey(ENTER);
        ticks(3);
    }

    private String screenTitle() {
        // With no screen open this gives an empty string, which matches no title key.
        return ClientBoot.minecraft().f_91080_ == null ? "" : ClientBoot.minecraft().f_91080_.m_96636_().getString();
    }

    @Test
    void pedestalGivesTheDriveAndThePortTakesIt() {
        type("/unreal white");
        ticks(2);
        assertTrue(Corridors.inside(player));
        BlockPos port = Corridors.portOf(player);
        // The white start puts the player at port x - 172.5, the corridor's start.
        assertEquals(port.m_123341_() - 172.5, player.m_20185_(), 1e-6, "at the corridor's start");

        clickThePort();
        assertTrue(shown("terminal.thisisunreal.need_drive"));
        // Without the drive, the need_drive hint is shown and the port stays not INSERTED.
        assertFalse(player.m_9236_().m_8055_(port).m_61143_(UsbPortBlock.INSERTED));

        takeTheDrive();
        assertTrue(player.m_9236_().m_8055_(Corridors.pedestalOf(player)).m_61143_(DrivePedestalBlock.OPEN));
        assertTrue(player.m_21205_().m_150930_(ModItems.FLASH_DRIVE.get()));

        clickThePort();
        assertTrue(player.m_9236_().m_8055_(port).m_61143_(UsbPortBlock.INSERTED));
        // Inserting the drive empties the main hand.
        assertTrue(player.m_21205_().m_41619_(), "the drive is used up");
        ticks(10);
        assertTrue(shown("terminal.thisisunreal.hint_password"), "the scene shows the password asked");
    }

    @Test
    void passwordAndYesFlashTheCoreAndTheRiftLeadsToWatched() {
        type("/unreal core");
        ticks(2);
        // The hall's door is at x 131.5 of the corridor, the port at x HALL_X + 10 = 173.
        assertEquals(Corridors.portOf(player).m_123341_() - 41.5, player.m_20185_(), 1e-6, "at the hall's door");
        takeTheDrive();
        clickThePort();

        // After the click that inserts the drive, each further click opens the terminal for the
        // current question, whose title key shows which one.
        clickThePort();
        assertEquals("terminal.thisisunreal.input_password", screenTitle());
        answer("12345");
        clickThePort();
        // 12345 is refused and the password is asked again.
        assertEquals("terminal.thisisunreal.input_password", screenTitle(), "a wrong password is refused");
        answer("51842");
        clickThePort();
        assertEquals("terminal.thisisunreal.input_confirm", screenTitle());
        answer("no");
        clickThePort();
        // Answering no at the confirm step goes back to the password, so 51842 must be typed a
        // second time before yes.
        assertEquals("terminal.thisisunreal.input_password", screenTitle(), "no goes back to the password");
        answer("51842");
        clickThePort();
        answer("yes");

        // The rift can take up to 2600 ticks, and the core is not marked done until Watched is
        // reached.
        until(2600, () -> Corridors.riftOf(player) != null);
        assertTrue(shown("corridor.thisisunreal.rift"));
        assertFalse(StoryData.coreDone(player));
        Vec3 rift = Corridors.riftOf(player);
        until(200, () -> {
            Vec3 to = new Vec3(rift.f_82479_ - player.m_20185_(), 0, rift.f_82481_ - player.m_20189_());
            // Each tick moves the player toward the rift in x and z by at most 0.2, or by the
            // whole gap once it is shorter. The loop ends when the dimension is Watched.WATCH.
            player.m_20256_(to.m_82553_() > 0.2 ? to.m_82541_().m_82490_(0.2) : to);
            return player.m_9236_().m_46472_() == Watched.WATCH;
        });
        assertTrue(StoryData.coreDone(player));
    }

    @Test
    void coreFromInsideTheCorridorsAlsoPutsThePlayerAtTheHallsDoor() {
        type("/unreal white");
        ticks(2);
        type("/unreal core");
        ticks(2);
        // /unreal core from inside the corridors also lands at port x - 41.5, the hall's door.
        assertEquals(Corridors.portOf(player).m_123341_() - 41.5, player.m_20185_(), 1e-6);
    }

    @Test
    void fallingIntoTheHallsPitReturnsToItsDoor() {
        type("/unreal white");
        ticks(2);
        BlockPos port = Corridors.portOf(player);
        // Over the pit, 20 blocks short of the hall's middle and 8 off the walkway, falling below its floor.
        standAt(port.m_123341_() - 30 + 0.5, port.m_123342_() - 25, port.m_123343_() + 9.5);
        ticks(2);
        // Falling below the pit's floor puts the player back at the hall's door, port x - 41.5 and
        // port y - 1, still inside the corridors.
        assertEquals(port.m_123341_() - 41.5, player.m_20185_(), 1e-6);
        assertEquals(port.m_123342_() - 1, player.m_20186_(), 1e-6);
        assertTrue(Corridors.inside(player));
    }
}
