package com.fenlerel.thisisunreal.client;

import com.fenlerel.thisisunreal.ThisIsUnreal;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The horror consent screen. When the title screen first opens in a run
 * and no marker file exists yet, this warning is shown in its place. The
 * player either accepts (which writes the marker file and goes on to the
 * title screen) or quits the game.
 *
 * Two languages: the text follows the game's language on first show, and
 * a [RU]/[EN] switch sits in the corner.
 */
@Mod.EventBusSubscriber(modid = "thisisunreal", value = Dist.CLIENT)
public class HorrorWarning extends Screen {
    /** The title screen is checked only once per game run. */
    private static boolean shownThisRun = false;

    /**
     * Row 0 is Russian and row 1 is English. Each row holds the title, body, accept label and quit
     * label, and the language field picks the row.
     */
    private static final String[][] WORDS = {
            {
                    "Внимание: хоррор",
                    "This is unreal (ARG) — хоррор-мод. В нём есть пугающие сцены, внезапные громкие звуки и крики, скримеры, кровь и телесный хоррор, мигание и тряска экрана. Не рекомендуется детям, людям с заболеваниями сердца, эпилепсией или светочувствительностью, тревожными и паническими расстройствами и всем, кто легко пугается. Играйте на свой страх и риск и прекращайте, если почувствуете себя плохо. Автор не несёт ответственности за вред, потерю данных или миров. Делайте резервные копии миров.",
                    "Я понимаю", "Выйти из игры",
            },
            {
                    "Warning: horror",
                    "This is unreal (ARG) is a horror mod. It contains frightening scenes, sudden loud sounds and screams, jump scares, blood and body horror, and flashing and shaking screen effects. It is not recommended for children, people with heart conditions, epilepsy or photosensitivity, anxiety or panic disorders, or anyone easily frightened. Play at your own risk, and stop if you feel unwell. The author is not responsible for any harm, lost data or lost worlds. Back up your worlds.",
                    "I understand", "Quit game",
            },
    };

    private final Screen next;
    private int language;
    private MultiLineLabel text = MultiLineLabel.f_94331_;
    private int ticks;

    private HorrorWarning(Screen next) {
        super(Component.m_237115_("warning.thisisunreal.title"));
        this.next = next;
        // First opening follows the game's language; ru-style codes get
        // the Russian text, everything else the English one.
        String code = Minecraft.m_91087_().f_91066_.f_92075_;
        // Codes starting with ru, uk or be pick row 0. Any other code picks row 1.
        language = code.startsWith("ru") || code.startsWith("uk")
                || code.startsWith("be") ? 0 : 1;
    }

    /** Where the "you already agreed" token lives. */
    private static Path marker() {
        return Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config").resolve("thisisunreal-warning-accepted.txt");
    }

    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        // Only the title screen, only once per run, never after the
        // player has agreed.
        if (shownThisRun) return;
        if (event.getNewScreen() instanceof TitleScreen vanilla) {
            // This is set before the marker check, so the file is looked at only once per run.
            // Later title screens are never replaced.
            shownThisRun = true;
            if (Files.exists(marker())) return;
            // The replaced title screen is kept and opened after accepting.
            event.setNewScreen(new HorrorWarning(vanilla));
            ThisIsUnreal.LOGGER.info("The horror warning is shown");
        }
    }

    @Override
    protected void m_7856_() {
        String[] words = WORDS[language];
        // The body wraps at the screen width minus 60, capped at 420.
        text = MultiLineLabel.m_94341_(this.f_96547_,
                Component.m_237113_(words[1]), Math.min(this.f_96543_ - 60, 420));
        // Buttons sit 70 below the centre, but never closer than 40 to the bottom edge.
        int buttonY = Math.min(this.f_96544_ - 40, this.f_96544_ / 2 + 70);
        this.m_142416_(Button.m_253074_(Component.m_237113_(words[2]),
                        button -> this.accept())
                .m_252987_(this.f_96543_ / 2 - 155, buttonY, 150, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(words[3]), button ->
                        this.f_96541_.m_91395_())
                .m_252987_(this.f_96543_ / 2 + 5, buttonY, 150, 20).m_253136_());
        String[] names = {"RU", "EN"};
        for (int i = 0; i < 2; i++) {
            // The loop variable is copied so each button's action keeps its own index.
            int which = i;
            Component label = which == language
                    ? Component.m_237113_("[" + names[i] + "]")
                            .m_130940_(ChatFormatting.RED)
                    : Component.m_237113_(names[i]);
            this.m_142416_(Button.m_253074_(label, button -> {
                this.language = which;
                // Rebuilding runs this method again, so the red bracketed label moves to the
                // chosen language.
                this.m_232761_(); // rebuild the widgets in the chosen language
            }).m_252987_(this.f_96543_ - 90 + i * 42, 8, 38, 20).m_253136_());
        }
    }

    /** Writes the marker file and goes on to the title screen. */
    private void accept() {
        try {
            // A failed write is only logged. The player still goes on, and the warning shows again
            // next run.
            Files.createDirectories(marker().getParent());
            Files.writeString(marker(),
                    "The This is unreal (ARG) horror warning was read and accepted.\n");
        } catch (Exception e) {
            ThisIsUnreal.LOGGER.warn("Could not remember the warning was accepted", e);
        }
        this.f_96541_.m_91152_(next);
    }

    @Override
    public void m_86600_() {
        ticks++;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat dark background with a red, double-size title.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF0A0303);
        // The title sits at least 20 from the top. The body starts 34 below it, with lines 11
        // apart.
        int top = Math.max(20, this.f_96544_ / 2 - 110);
        graphics.m_280168_().m_85836_();
        // Translate first and then scale, so only the title text is doubled and its origin stays
        // at the screen's middle.
        graphics.m_280168_().m_252880_(this.f_96543_ / 2f, top, 0);
        graphics.m_280168_().m_85841_(2f, 2f, 1f);
        graphics.m_280137_(this.f_96547_, WORDS[language][0], 0, 0, 0xD02020);
        graphics.m_280168_().m_85849_();
        text.m_6514_(graphics, this.f_96543_ / 2, top + 34, 11, 0xDDDDDD);
        // Widgets are drawn last, over the background.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape does not close the warning; one of the buttons must be used. */
    @Override
    public boolean m_6913_() {
        return false;
    }
}
