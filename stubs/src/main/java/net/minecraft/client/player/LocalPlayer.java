// Stand-in for the host's LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The client's player. It follows the server player: the server's place, velocity, health, game
 * mode and inventory; its own turning (and pushes) go back to the server player, as the game's
 * client is the one that looks around.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;
    public Input input = new Input();
    private float sentYaw = Float.NaN;
    private float sentPitch = Float.NaN;
    private Vec3 pulledVelocity;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_20183_(), server.m_146908_(), server.m_36316_());
        this.server = server;
        setId(server.m_19879_());
    }

    /** Takes the server player's state; a turn made by the server (a teleport) replaces ours. */
    public void follow() {
        f_19854_ = server.f_19854_;
        yOld = server.yOld;
        f_19856_ = server.f_19856_;
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        if (server.m_146908_() != sentYaw || server.m_146909_() != sentPitch) {
            m_146922_(server.m_146908_());
            m_146926_(server.m_146909_());
            f_19859_ = server.f_19859_;
            f_19860_ = server.f_19860_;
            sentYaw = server.m_146908_();
            sentPitch = server.m_146909_();
        } else {
            f_19859_ = m_146908_();
            f_19860_ = m_146909_();
        }
        pulledVelocity = server.m_20184_();
        m_20256_(pulledVelocity);
        f_19797_ = server.f_19797_;
        f_19789_ = server.f_19789_;
        m_21153_(server.m_21223_());
        deathTime = server.deathTime;
        if (gameMode() != server.gameMode()) setGameMode(server.gameMode());
    }

    /** Gives the server player the turn and push made on the client since the last follow. */
    public void sendToServer() {
        if (m_146908_() != sentYaw || m_146909_() != sentPitch) {
            server.m_146922_(m_146908_());
            server.m_146926_(m_146909_());
            sentYaw = server.m_146908_();
            sentPitch = server.m_146909_();
        }
        if (m_20184_() != pulledVelocity) {
            server.m_20256_(m_20184_());
            pulledVelocity = m_20184_();
        }
    }

    @Override
    public Inventory m_150109_() {
        return server.m_150109_();
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return server.m_21120_(hand);
    }

    /** Shown on this client: in the action bar, or as a chat line. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) Minecraft.m_91087_().f_91065_.m_93063_(message, false);
        else Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
    }

    /** Closes the open menu on the server player. */
    public void closeContainer() {
        if (server.containerMenu != null) server.containerMenu.removed(server);
        server.containerMenu = null;
    }
}
