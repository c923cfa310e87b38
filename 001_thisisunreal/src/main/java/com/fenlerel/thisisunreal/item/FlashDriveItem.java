package com.fenlerel.thisisunreal.item;

import net.minecraft.world.item.Item;

/** The flash drive; the story, the PC case and the pedestal know it by its item. */
public class FlashDriveItem extends Item {

    public FlashDriveItem(Item.Properties properties) {
        super(properties);
    }

    /** The seam pass: a flash drive of its own. */
    public static class Pass extends FlashDriveItem {

        public Pass(Item.Properties properties) {
            super(properties);
        }
    }
}
