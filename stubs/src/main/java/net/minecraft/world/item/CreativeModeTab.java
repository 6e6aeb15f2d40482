// Stand-in for Minecraft's CreativeModeTab: a title, an icon and the items it displays.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void m_246326_(ItemLike item);
    }

    public record ItemDisplayParameters() {}

    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static final class Builder {
        /**
         * Null when never set, while Minecraft's builder starts with an empty component.
         */
        private Component title;
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator items = (parameters, output) -> {};

        public Builder m_257941_(Component title) { this.title = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator items) { this.items = items; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator items;

    private CreativeModeTab(Builder builder) { title = builder.title; icon = builder.icon; items = builder.items; }

    public static Builder builder() { return new Builder(); }

    public Component m_40786_() { return title; }
    public ItemStack m_40787_() { return icon.get(); }

    /**
     * Runs the generator on each call, while Minecraft fills the list once when it builds the
     * tab's contents.
     */
    public List<ItemStack> m_261235_() {
        List<ItemStack> out = new ArrayList<>();
        items.m_257865_(new ItemDisplayParameters(), item -> out.add(new ItemStack(item)));
        return out;
    }
}
