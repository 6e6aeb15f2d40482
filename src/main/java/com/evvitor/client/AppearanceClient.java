/*
 * Keeps the client's copy of each player's armour appearance choices, one tag per armour set, and
 * reads per-set options from appearance.json. Server packets fill the map through receive. The
 * editor writes local previews through preview. save previews a choice and also sends it to the
 * server. Renderers read choices back with get and slimArms.
 */
package com.evvitor.client;

import com.evvitor.Appearance;
import com.evvitor.AppearanceNet;
import com.evvitor.EvviTor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Client-side copy of players' appearance choices, including local previews. */
public final class AppearanceClient {
    /**
     * Keyed by entity UUID, and each value holds one choice tag per set id; clear empties it for
     * every player at once.
     */
    private static final Map<UUID, CompoundTag> PLAYERS = new HashMap<>();
    /**
     * Null means not yet loaded, so reload only forces the next definition call to read the
     * resource again.
     */
    private static JsonObject definitions;

    public record Definition(
            Set<String> capes,
            Set<String> masks,
            Set<String> fronts,
            boolean dark,
            int u,
            int v) {
    }

    public static void clear() {
        PLAYERS.clear();
    }

    public static void reload() {
        definitions = null;
    }

    public static Definition definition(String set) {
        // The file is parsed once; on any failure the warning is logged and an empty object is
        // cached, so every set gets the empty definition until reload.
        if (definitions == null) {
            try (BufferedReader reader = Minecraft.m_91087_().m_91098_()
                    .m_215597_(new ResourceLocation(EvviTor.MODID, "appearance.json"))) {
                definitions = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception exception) {
                EvviTor.LOGGER.warn("Armour appearance definitions unavailable", exception);
                definitions = new JsonObject();
            }
        }
        if (!definitions.has(set)) {
            // An unknown set gets no capes, masks or fronts, no dark lining and a lining UV of
            // 0,0.
            return new Definition(Set.of(), Set.of(), Set.of(), false, 0, 0);
        }
        return definition(definitions.getAsJsonObject(set));
    }

    /**
     * Expects arrays capes, masks and fronts, a boolean dark, and a liningUV array whose first two
     * entries are u and v; if any of these keys is absent, the call throws instead of falling
     * back.
     */
    static Definition definition(JsonObject json) {
        Set<String> capes = new HashSet<>();
        Set<String> masks = new HashSet<>();
        Set<String> fronts = new HashSet<>();
        json.getAsJsonArray("capes").forEach(value -> capes.add(value.getAsString()));
        json.getAsJsonArray("masks").forEach(value -> masks.add(value.getAsString()));
        json.getAsJsonArray("fronts").forEach(value -> fronts.add(value.getAsString()));
        return new Definition(capes, masks, fronts, json.get("dark").getAsBoolean(),
                json.getAsJsonArray("liningUV").get(0).getAsInt(),
                json.getAsJsonArray("liningUV").get(1).getAsInt());
    }

    public static Appearance.Choice get(LivingEntity entity, String set) {
        // A player with no stored entry is read from a fresh empty tag, so Choice.read decides
        // what an absent set means.
        return entity == null ? Appearance.Choice.DEFAULT
                : Appearance.Choice.read(PLAYERS.getOrDefault(entity.m_20148_(), new CompoundTag())
                        .m_128469_(set));
    }

    public static boolean slimArms(LivingEntity wearer, Appearance.Choice choice) {
        return switch (choice.armWidth()) {
            case SLIM -> true;
            case NORMAL -> false;
            // AUTO is slim only for client players whose skin model string is exactly "slim";
            // other entities get normal arms.
            case AUTO -> wearer instanceof AbstractClientPlayer player
                    && "slim".equals(player.m_108564_());
        };
    }

    public static void receive(CompoundTag packet) {
        // Packets without a player UUID are ignored; otherwise the player's whole entry is
        // replaced, so earlier local previews for that player are dropped.
        if (packet.m_128403_("player")) {
            PLAYERS.put(packet.m_128342_("player"), packet.m_128469_("sets").m_6426_());
        }
    }

    public static void preview(String set, Appearance.Choice choice) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player, nothing is stored.
        if (player != null) {
            PLAYERS.computeIfAbsent(player.m_20148_(), id -> new CompoundTag())
                    .m_128365_(set, choice.tag());
        }
    }

    public static void save(String set, Appearance.Choice choice) {
        // The local copy changes at once, before the server answers; the sent tag carries the set
        // id under "set" next to the choice fields.
        preview(set, choice);
        CompoundTag tag = choice.tag();
        tag.m_128359_("set", set);
        AppearanceNet.toServer(tag);
    }
}
