package com.fenlerel.thisisunreal.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.thisisunreal.HostTest;
import com.fenlerel.thisisunreal.client.ShotScene;
import com.fenlerel.thisisunreal.client.VestibuleScene;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S9: the Vestibule: the reveal at the middle, the hunt and the shot (ShotScene), then Captured. */
class VestibuleTest extends HostTest {
    /** A scene's private static state, read to see what it shows. */
    private static Object state(Class<?> scene, String name) throws ReflectiveOperationException {
        Field f = scene.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void walkingToTheMiddleRevealsTheIslands() throws ReflectiveOperationException {
        type("/unreal vestibule");
        ticks(40);
        assertEquals(Vestibule.VESTIBULE, player.m_9236_().m_46472_());
        assertTrue(StoryData.coreDone(player));
        assertFalse(shown("thisisunreal:reveal"), "nothing is shown at the start");
        // Falling off the floor puts you back at the start.
        player.m_6034_(10.5, 40, -60.5);
        ticks(2);
        assertEquals(Vestibule.START_Z + 0.5, player.m_20189_(), 1e-6);
        // The scenes' clock (seconds since VestibuleScene loaded), before the walk.
        float before = (System.nanoTime() - (Long) state(VestibuleScene.class, "START")) / 1e9f;
        // Walking (+z) to the middle.
        until(600, () -> {
            player.m_20334_(0, 0, 0.2);
            return shown("thisisunreal:reveal");
        });
        player.m_20256_(Vec3.f_82478_);
        ticks(5);
        ShaderInstance islands = (ShaderInstance) state(Class.forName("com.fenlerel.thisisunreal.client.IslandRenderer"), "shader");
        assertTrue(islands.m_173356_("Clock").values()[0] >= before, "the islands are drawn after the reveal");
    }

    @Test
    void huntAndShotStartInShotSceneThenCaptured() throws ReflectiveOperationException {
        type("/unreal shot");
        until(100, () -> {
            try {
                return (Boolean) state(ShotScene.class, "hunting");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertFalse(ShotScene.movesView());
        until(60, ShotScene::movesView);
        assertEquals(0, StoryData.captured(player));
        until(160, () -> StoryData.captured(player) > 0);
        assertFalse((Boolean) state(ShotScene.class, "hunting"), "the hunt is over");
    }
}
