// Stand-in for Minecraft's RecipeManager: shaped recipes read from data/<ns>/recipes/<path>.json on the class path.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class RecipeManager {
    /** A shaped recipe: its rows, the item each key stands for, and the item it makes. */
    public record Recipe(ResourceLocation id, List<String> pattern, Map<Character, Item> key, Item result) {}

    public Optional<Recipe> m_44043_(ResourceLocation id) {
        // Read from the class path on each lookup, not from loaded data packs.
        String path = "data/" + id.m_135827_() + "/recipes/" + id.m_135815_() + ".json";
        try (InputStream in = RecipeManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<Character, Item> key = new HashMap<>();
            // Each key must name a single item, while Minecraft also accepts tags and lists of
            // choices.
            json.getAsJsonObject("key").entrySet().forEach(e -> key.put(e.getKey().charAt(0), item(e.getValue().getAsJsonObject())));
            List<String> pattern = json.getAsJsonArray("pattern").asList().stream().map(e -> e.getAsString()).toList();
            return Optional.of(new Recipe(id, pattern, key, item(json.getAsJsonObject("result"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Item item(JsonObject json) {
        return BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(json.get("item").getAsString()));
    }
}
