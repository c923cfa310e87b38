// Stand-in for the host's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final InventoryMenu f_36095_;
    /** The menu open besides the player's own inventory, or null. */
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, BlockPos pos, float yaw, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        // Stands at pos's own height, while Minecraft's constructor puts the player one block
        // above it.
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0);
        f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        // Minecraft's player also has attack speed and luck, which are absent here.
        return super.defaultAttributes().m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.f_22281_, 1.0);
    }

    /** Fires PlayerTickEvent START, ticks, then END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        cooldowns.tick();
        inventory.tick();
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** Sets the game mode and the abilities that go with it. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        abilities.f_35937_ = creative;
        abilities.invulnerable = creative || spectator;
        abilities.mayfly = creative || spectator;
        // Matches Minecraft for these flags, but its mayBuild flag, off in adventure and
        // spectator, is absent.
        abilities.flying = spectator || abilities.flying && abilities.mayfly;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also lets game rules switch off drowning, fall, fire and freeze damage here.
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    @Override
    protected void die(DamageSource source) {
        super.die(source);
        // The message is only the name and "died", while Minecraft words it from the damage
        // source.
        if (isDeadOrDying()) m_213846_(Component.m_237113_(profile.getName() + " died"));
    }

    @Override
    public float m_20192_() {
        // Fixed for every pose, while Minecraft lowers it when crouching, swimming or sleeping.
        return 1.62F;
    }

    // ---- hands

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Throws the stack from the eyes along the look; ItemTossEvent may cancel it. Gives the thrown item. */
    public ItemEntity m_36176_(ItemStack stack, boolean withThrower) {
        if (stack.m_41619_() || m_9236_().f_46443_) return null;
        // withThrower is ignored and there is no random spread or pickup delay, while Minecraft
        // sets the thrower and a 40-tick delay.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_20256_(m_20154_().m_82490_(0.3));
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        m_9236_().m_7967_(item);
        return item;
    }

    /** A menu can only be opened for a player on the server. */
    public OptionalInt m_5893_(MenuProvider provider) {
        return OptionalInt.empty();
    }

    // ---- messages

    public void m_5661_(Component message, boolean actionBar) {
        host.Shown.line(actionBar ? "actionbar" : "system", message.getString());
    }

    public void m_213846_(Component message) {
        host.Shown.line("system", message.getString());
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, source, volume, pitch);
    }

    /**
     * Where a player would stand when respawning at pos: beside a bed there, or (when forced) at pos
     * itself if there is room; empty when neither.
     */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keep) {
        if (level.m_8055_(pos).m_60734_() instanceof BedBlock) {
            // Takes the first free spot in x-then-z order, while Minecraft picks by the bed's
            // facing.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = pos.m_7918_(dx, 0, dz);
                if (free(level, p) && !free(level, p.m_7495_()))
                    return Optional.of(new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5));
            }
            return Optional.empty();
        }
        if (forced && free(level, pos))
            return Optional.of(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5));
        return Optional.empty();
    }

    private static boolean free(BlockGetter level, BlockPos p) {
        return level.m_8055_(p).m_60812_(level, p).m_83281_() && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_();
    }

    // ---- saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", gameMode.ordinal());
        tag.m_128405_("foodLevel", foodData.foodLevel());
        // Minecraft saves instead one Inventory list with slot numbers, the off hand at slot 150.
        tag.m_128365_("Inventory", ContainerHelper.m_18973_(new CompoundTag(), inventory.f_35974_));
        tag.m_128365_("Offhand", ContainerHelper.m_18973_(new CompoundTag(), inventory.offhand));
        tag.m_128405_("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) setGameMode(GameType.values()[tag.m_128451_("playerGameType")]);
        if (tag.m_128441_("foodLevel")) foodData.m_38705_(tag.m_128451_("foodLevel"));
        ContainerHelper.m_18980_(tag.m_128469_("Inventory"), inventory.f_35974_);
        ContainerHelper.m_18980_(tag.m_128469_("Offhand"), inventory.offhand);
        inventory.selected = tag.m_128451_("SelectedItemSlot");
    }
}
