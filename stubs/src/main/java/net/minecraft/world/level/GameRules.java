// Stand-in for Minecraft's GameRules: the keepInventory rule.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public record Key<T>(String name) {}

    public static final class BooleanValue {
        private boolean value;

        public boolean m_46223_() { return value; }
        /**
         * Only stores the value, while Minecraft also runs the rule's change callback.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }

    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory");

    private final Map<Key<BooleanValue>, BooleanValue> rules = new HashMap<>();

    public BooleanValue m_46170_(Key<BooleanValue> key) { return rules.computeIfAbsent(key, k -> new BooleanValue()); }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
}
