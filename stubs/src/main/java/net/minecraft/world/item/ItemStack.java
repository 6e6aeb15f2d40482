// Stand-in for Minecraft's ItemStack: item, count and a tag holding damage and custom name.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /**
     * An empty stack gives null here, while Minecraft gives the air item.
     */
    public Item m_41720_() { return m_41619_() ? null : item; }
    public boolean m_41619_() { return item == null || count <= 0; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public CompoundTag m_41783_() { return tag; }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    private CompoundTag orCreateTag() { if (tag == null) tag = new CompoundTag(); return tag; }

    public void m_41721_(int damage) { orCreateTag().m_128405_("Damage", Math.max(0, damage)); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public int m_41776_() { return item == null ? 0 : item.m_41462_(); }
    /**
     * Ignores the Unbreakable tag, which in Minecraft makes a stack not damageable.
     */
    public boolean m_41763_() { return m_41776_() > 0; }

    public ItemStack m_41714_(Component name) {
        CompoundTag display = orCreateTag().m_128469_("display");
        // Keeps the name as plain text, while Minecraft stores it as JSON text.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    public Component m_41786_() {
        CompoundTag display = tag == null ? new CompoundTag() : tag.m_128469_("display");
        return display.m_128441_("Name") ? Component.m_237113_(display.m_128461_("Name"))
                : Component.m_237115_(item == null ? "block.minecraft.air" : item.m_5524_());
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? null : BuiltInRegistries.f_257033_.m_7981_(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Written as an int here, while Minecraft writes Count as a byte.
        out.m_128405_("Count", count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    @Override public String toString() { return m_41613_() + " " + item; }
}
