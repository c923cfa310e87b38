// Stand-in for the host's IForgeMenuType.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

/** A menu type whose client side is built with the extra data the server sent. */
public interface IForgeMenuType<T> {
    T create(int windowId, Inventory inventory, FriendlyByteBuf data);

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        class FactoryMenuType extends MenuType<T> implements IForgeMenuType<T> {
            @Override
            public T create(int windowId, Inventory inventory, FriendlyByteBuf data) {
                return factory.create(windowId, inventory, data);
            }
        }
        return new FactoryMenuType();
    }
}
