// Stand-in for Minecraft's ResourceManager: assets/<ns>/<path> from the pack folders given first,
// then from the class path.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /** Resource pack folders, searched before the class path. */
    public final List<Path> packs = new ArrayList<>();

    /**
     * Looks only in the pack folders, first listed first, and then the class path, not in the
     * resource packs Minecraft has loaded.
     */
    public Optional<Resource> m_213713_(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        try {
            for (Path pack : packs) {
                if (Files.isRegularFile(pack.resolve(path))) return Optional.of(new Resource(pack.resolve(path).toUri().toURL()));
            }
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
        URL url = ResourceManager.class.getClassLoader().getResource(path);
        return Optional.ofNullable(url).map(Resource::new);
    }

    public BufferedReader m_215597_(ResourceLocation id) throws IOException {
        Resource resource = m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        return new BufferedReader(new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8));
    }
}
