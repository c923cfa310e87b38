/*
 * Defines a loose-papers block whose only state property is DOC, the number of the document it
 * holds, from 0 to 5, with 0 as the starting value that nothing can read.
 */
package com.fenlerel.thisisunreal.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;

/** Loose papers. The READ key opens document DOC; 0 cannot be read. */
public class PapersBlock extends Block {

    /** Document number, 0 to 5; the default 0 is unreadable. */
    public static final IntegerProperty DOC = IntegerProperty.m_61631_("doc", 0, 5);

    public PapersBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283811_).m_60978_(0.5F)
                .m_60918_(SoundType.f_56745_).m_60955_());
        // Every papers block starts as document 0, so a plain placement gives nothing to read
        // until its state is set to another number.
        m_49959_(f_49792_.m_61090_().m_61124_(DOC, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // DOC has to be declared here, or no state of this block could carry it and setting it
        // would fail.
        builder.m_61104_(DOC);
    }
}
