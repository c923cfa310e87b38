/*
 * Provides a document item whose number is kept as the int "Doc" in the stack's tag. The method of
 * builds a stack for a number, and doc reads the number back, giving 0 for a stack without a tag.
 * That number selects the translation key for the name, and using the item on the client passes
 * the number to FacilityScene.read.
 */
package com.fenlerel.thisisunreal.item;

import com.fenlerel.thisisunreal.client.FacilityScene;
import com.fenlerel.thisisunreal.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** A readable document; using it opens its reader on the client. */
public class DocumentItem extends Item {

    public DocumentItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack of(int doc) {
        ItemStack stack = new ItemStack((ItemLike) ModItems.DOCUMENT.get());
        stack.m_41784_().m_128405_("Doc", doc);
        return stack;
    }

    public static int doc(ItemStack stack) {
        // A stack with no tag reads as 0, which the name method treats as no document.
        return stack.m_41782_() ? stack.m_41783_().m_128451_("Doc") : 0;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        int doc = doc(stack);
        // For example, doc 3 gives the key doc.thisisunreal.3.title; 0 or a negative number keeps
        // the default name.
        return doc > 0 ? Component.m_237115_("doc.thisisunreal." + doc + ".title") : super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.thisisunreal.document.read").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        int doc = doc(stack);
        if (level.f_46443_) {
            // DistExecutor limits the call to the client distribution, so the client-side scene
            // class is only reached there.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FacilityScene.read(doc));
        }
        // The success flag follows whether this level is client-side, so client and server report
        // different outcomes for the same use.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
