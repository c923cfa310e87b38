// Stand-in for the host's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * The vanilla blocks the mod names, each a distinct block named minecraft:<field>. Only what the mod reads
 * back is set: air, liquid, replaceable, collision, destroy time, light.
 */
public class Blocks {
    public static final Block f_50016_ = named("f_50016_", new Block(p().air()));
    /**
     * A plain Block marked liquid with no fluid behind it, unlike the game's liquid blocks.
     */
    public static final Block f_49990_ = named("f_49990_", new Block(p().liquid().m_60978_(100f)));
    public static final Block f_49992_ = named("f_49992_", new Block(ground()));
    public static final Block f_49994_ = named("f_49994_", new Block(ore()));
    public static final Block f_49995_ = named("f_49995_", new Block(ore()));
    public static final Block f_49996_ = named("f_49996_", new Block(ore()));
    public static final Block f_49997_ = named("f_49997_", new Block(ore()));
    public static final Block f_50122_ = named("f_50122_", new Block(ore()));
    public static final Block f_50228_ = named("f_50228_", new Block(ore()));
    public static final Block f_50334_ = named("f_50334_", new Block(ore()));
    public static final Block f_152467_ = named("f_152467_", new Block(ore()));
    public static final Block f_152468_ = named("f_152468_", new Block(ore()));
    public static final Block f_152469_ = named("f_152469_", new Block(ore()));
    public static final Block f_152474_ = named("f_152474_", new Block(ore()));
    public static final Block f_49999_ = named("f_49999_", new RotatedPillarBlock(wood()));
    public static final Block f_50001_ = named("f_50001_", new RotatedPillarBlock(wood()));
    public static final Block f_50050_ = named("f_50050_", new LeavesBlock(p().m_60978_(0.2f).m_60955_()));
    public static final Block f_50052_ = named("f_50052_", new LeavesBlock(p().m_60978_(0.2f).m_60955_()));
    /**
     * Beds take no colour here; the game's bed constructor also takes a dye colour.
     */
    public static final Block f_50028_ = named("f_50028_", new BedBlock(p().m_60978_(0.2f).m_60955_()));
    public static final Block f_50066_ = named("f_50066_", new BedBlock(p().m_60978_(0.2f).m_60955_()));
    public static final Block f_50033_ = named("f_50033_", new Block(p().m_60910_().m_60978_(4f)));
    public static final Block f_50034_ = named("f_50034_", new Block(plant().replaceable()));
    public static final Block f_50041_ = named("f_50041_", new Block(solid()));
    public static final Block f_50069_ = named("f_50069_", new Block(stone()));
    public static final Block f_152550_ = named("f_152550_", new Block(p().m_60913_(3f, 6f)));
    public static final Block f_50652_ = named("f_50652_", new Block(p().m_60913_(2f, 6f)));
    public static final Block f_50081_ = named("f_50081_", new Block(plant().m_60953_(s -> 14)));
    public static final Block f_50082_ = named("f_50082_", new WallTorchBlock(plant().m_60953_(s -> 14)));
    public static final Block f_50087_ = named("f_50087_", new ChestBlock(wood().m_60955_()));
    public static final Block f_50091_ = named("f_50091_", new Block(solid()));
    public static final Block f_50092_ = named("f_50092_", new CropBlock(plant()));
    public static final Block f_50093_ = named("f_50093_", new FarmBlock(p().m_60978_(0.6f)));
    public static final Block f_50094_ = named("f_50094_", new FurnaceBlock(p().m_60978_(3.5f)));
    public static final Block f_50111_ = named("f_50111_", new Block(plant()));
    public static final Block f_50112_ = named("f_50112_", new Block(plant()));
    public static final Block f_50115_ = named("f_50115_", new Block(plant()));
    public static final Block f_50120_ = named("f_50120_", new Block(plant()));
    public static final Block f_50121_ = named("f_50121_", new Block(plant()));
    public static final Block f_50130_ = named("f_50130_", new Block(plant()));
    public static final Block f_50196_ = named("f_50196_", new Block(plant()));
    public static final Block f_50132_ = named("f_50132_", new FenceBlock(wood().m_60955_()));
    /**
     * A null set type works only because this stub's door ignores it; the game's door uses it for
     * its sounds.
     */
    public static final Block f_50154_ = named("f_50154_", new DoorBlock(wood().m_60955_(), null));
    public static final Block f_50166_ = named("f_50166_", new DoorBlock(p().m_60978_(5f).m_60955_(), null));
    public static final Block f_50155_ = named("f_50155_", new LadderBlock(p().m_60978_(0.4f).m_60955_()));
    public static final Block f_50156_ = named("f_50156_", new Block(solid()));
    public static final Block f_50172_ = named("f_50172_", new Block(solid()));
    public static final Block f_50184_ = named("f_50184_", new Block(solid()));
    public static final Block f_50185_ = named("f_50185_", new GlassBlock(glass()));
    public static final Block f_50386_ = named("f_50386_", new GlassBlock(glass()));
    public static final Block f_50233_ = named("f_50233_", new Block(solid()));
    public static final Block f_50293_ = named("f_50293_", new Block(solid()));
    public static final Block f_50330_ = named("f_50330_", new Block(solid()));
    public static final Block f_50335_ = named("f_50335_", new Block(ground()));
    public static final Block f_50350_ = named("f_50350_", new Block(solid()));
    public static final Block f_50375_ = named("f_50375_", new Block(p().m_60913_(-1f, 3_600_000f).m_222994_().m_60955_()));
    public static final Block f_50398_ = named("f_50398_", new Block(solid()));
    public static final Block f_50440_ = named("f_50440_", new Block(p().m_60978_(0.6f)));
    public static final Block f_50493_ = named("f_50493_", new Block(ground()));
    public static final Block f_152481_ = named("f_152481_", new Block(ground()));
    public static final Block f_50451_ = named("f_50451_", new Block(solid()));
    public static final Block f_50483_ = named("f_50483_", new Block(solid()));
    public static final Block f_50503_ = named("f_50503_", new Block(solid()));
    public static final Block f_50545_ = named("f_50545_", new Block(solid()));
    public static final Block f_220859_ = named("f_220859_", new Block(solid()));
    public static final Block f_50745_ = named("f_50745_", new Block(solid()));
    public static final Block f_50681_ = named("f_50681_", new LanternBlock(p().m_60978_(3.5f).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50705_ = named("f_50705_", new Block(wood()));
    public static final Block f_152480_ = named("f_152480_", new LightBlock(p().m_60913_(-1f, 3_600_000f).m_222994_().replaceable()));

    private static Block named(String field, Block block) {
        // Each id is minecraft: plus the field name, so lookups by id and tag files here must use
        // those names; the game registers readable names instead.
        block.setName("minecraft:" + field);
        return block;
    }

    private static Properties p() {
        return Properties.m_284310_();
    }

    /** Something ordinary and solid. */
    private static Properties solid() {
        return p().m_60978_(1.5f);
    }

    private static Properties stone() {
        return p().m_60913_(1.5f, 6f);
    }

    private static Properties ore() {
        return p().m_60978_(3f);
    }

    private static Properties ground() {
        return p().m_60978_(0.5f);
    }

    private static Properties wood() {
        return p().m_60978_(2f);
    }

    private static Properties glass() {
        return p().m_60978_(0.3f).m_60955_();
    }

    /** Small growing things: nothing to bump into, gone at a touch. */
    private static Properties plant() {
        return p().m_60910_();
    }
}
