// Stand-in for the host's BuildCreativeModeTabContentsEvent.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per creative tab; what each tab got is kept for reading back. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private static final Map<ResourceKey<?>, List<ItemLike>> CONTENTS = new HashMap<>();

    private final ResourceKey<?> tabKey;

    public BuildCreativeModeTabContentsEvent(ResourceKey<?> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<?> getTabKey() {
        return tabKey;
    }

    public void accept(Supplier<? extends ItemLike> item) {
        synchronized (CONTENTS) {
            CONTENTS.computeIfAbsent(tabKey, k -> new ArrayList<>()).add(item.get());
        }
    }

    /** Everything accepted into a tab, in order. */
    public static List<ItemLike> contents(ResourceKey<?> tabKey) {
        synchronized (CONTENTS) {
            return new ArrayList<>(CONTENTS.getOrDefault(tabKey, List.of()));
        }
    }
}
