// Stand-in for the host's SoundEvents.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// The vanilla sounds the mod names, each its own event at minecraft:<field name>; a few are held as holders.
public final class SoundEvents {
    public static final SoundEvent f_11675_ = sound("f_11675_");
    public static final SoundEvent f_11677_ = sound("f_11677_");
    public static final SoundEvent f_11678_ = sound("f_11678_");
    public static final SoundEvent f_11679_ = sound("f_11679_");
    public static final Holder.Reference<SoundEvent> f_11689_ = new Holder.Reference<>(sound("f_11689_"));
    public static final SoundEvent f_11713_ = sound("f_11713_");
    public static final SoundEvent f_11736_ = sound("f_11736_");
    public static final SoundEvent f_11737_ = sound("f_11737_");
    public static final SoundEvent f_11738_ = sound("f_11738_");
    public static final SoundEvent f_11739_ = sound("f_11739_");
    public static final SoundEvent f_11749_ = sound("f_11749_");
    public static final SoundEvent f_11768_ = sound("f_11768_");
    public static final SoundEvent f_11794_ = sound("f_11794_");
    public static final SoundEvent f_11824_ = sound("f_11824_");
    public static final Holder.Reference<SoundEvent> f_11848_ = new Holder.Reference<>(sound("f_11848_"));
    public static final SoundEvent f_11850_ = sound("f_11850_");
    public static final SoundEvent f_11851_ = sound("f_11851_");
    public static final SoundEvent f_11852_ = sound("f_11852_");
    public static final SoundEvent f_11860_ = sound("f_11860_");
    public static final SoundEvent f_11878_ = sound("f_11878_");
    public static final SoundEvent f_11880_ = sound("f_11880_");
    public static final SoundEvent f_11886_ = sound("f_11886_");
    public static final SoundEvent f_11908_ = sound("f_11908_");
    public static final SoundEvent f_11913_ = sound("f_11913_");
    public static final SoundEvent f_11919_ = sound("f_11919_");
    public static final SoundEvent f_11922_ = sound("f_11922_");
    public static final SoundEvent f_11958_ = sound("f_11958_");
    public static final SoundEvent f_11964_ = sound("f_11964_");
    public static final SoundEvent f_11983_ = sound("f_11983_");
    public static final SoundEvent f_11998_ = sound("f_11998_");
    public static final SoundEvent f_12011_ = sound("f_12011_");
    public static final SoundEvent f_12012_ = sound("f_12012_");
    public static final SoundEvent f_12013_ = sound("f_12013_");
    public static final SoundEvent f_12019_ = sound("f_12019_");
    public static final SoundEvent f_12055_ = sound("f_12055_");
    public static final SoundEvent f_12056_ = sound("f_12056_");
    public static final SoundEvent f_12066_ = sound("f_12066_");
    public static final SoundEvent f_12067_ = sound("f_12067_");
    public static final SoundEvent f_12089_ = sound("f_12089_");
    public static final SoundEvent f_12090_ = sound("f_12090_");
    public static final Holder.Reference<SoundEvent> f_12169_ = new Holder.Reference<>(sound("f_12169_"));
    public static final Holder.Reference<SoundEvent> f_12170_ = new Holder.Reference<>(sound("f_12170_"));
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(sound("f_12209_"));
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(sound("f_12210_"));
    public static final Holder.Reference<SoundEvent> f_12211_ = new Holder.Reference<>(sound("f_12211_"));
    public static final Holder.Reference<SoundEvent> f_12215_ = new Holder.Reference<>(sound("f_12215_"));
    public static final SoundEvent f_12227_ = sound("f_12227_");
    public static final SoundEvent f_12233_ = sound("f_12233_");
    public static final SoundEvent f_12234_ = sound("f_12234_");
    public static final SoundEvent f_12235_ = sound("f_12235_");
    public static final SoundEvent f_12287_ = sound("f_12287_");
    public static final SoundEvent f_12288_ = sound("f_12288_");
    public static final SoundEvent f_12312_ = sound("f_12312_");
    public static final SoundEvent f_12314_ = sound("f_12314_");
    public static final SoundEvent f_12316_ = sound("f_12316_");
    public static final SoundEvent f_12319_ = sound("f_12319_");
    public static final SoundEvent f_12322_ = sound("f_12322_");
    public static final SoundEvent f_12323_ = sound("f_12323_");
    public static final Holder.Reference<SoundEvent> f_12325_ = new Holder.Reference<>(sound("f_12325_"));
    public static final SoundEvent f_12326_ = sound("f_12326_");
    public static final Holder.Reference<SoundEvent> f_12377_ = new Holder.Reference<>(sound("f_12377_"));
    public static final SoundEvent f_12388_ = sound("f_12388_");
    public static final SoundEvent f_12389_ = sound("f_12389_");
    public static final SoundEvent f_12404_ = sound("f_12404_");
    public static final SoundEvent f_12443_ = sound("f_12443_");
    public static final SoundEvent f_12444_ = sound("f_12444_");
    public static final SoundEvent f_12447_ = sound("f_12447_");
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(sound("f_12490_"));
    public static final SoundEvent f_12549_ = sound("f_12549_");
    public static final SoundEvent f_12598_ = sound("f_12598_");
    public static final SoundEvent f_12599_ = sound("f_12599_");
    public static final SoundEvent f_12600_ = sound("f_12600_");
    public static final SoundEvent f_12638_ = sound("f_12638_");
    public static final SoundEvent f_144103_ = sound("f_144103_");
    public static final SoundEvent f_144106_ = sound("f_144106_");
    public static final SoundEvent f_144107_ = sound("f_144107_");
    public static final SoundEvent f_144108_ = sound("f_144108_");
    public static final SoundEvent f_144128_ = sound("f_144128_");
    public static final SoundEvent f_215750_ = sound("f_215750_");
    public static final SoundEvent f_215762_ = sound("f_215762_");
    public static final SoundEvent f_215767_ = sound("f_215767_");
    public static final SoundEvent f_215769_ = sound("f_215769_");
    public static final SoundEvent f_215773_ = sound("f_215773_");
    public static final SoundEvent f_215774_ = sound("f_215774_");
    public static final SoundEvent f_215777_ = sound("f_215777_");
    public static final SoundEvent f_215778_ = sound("f_215778_");
    public static final SoundEvent f_215781_ = sound("f_215781_");

    private SoundEvents() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
