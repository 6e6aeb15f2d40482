// Part of the stand-in host: plays the Forge loader and the game loop for the mod on the class path.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Launcher {
    private static boolean loaded;

    private Launcher() {}

    /** Usage: server|client [ticks]. */
    public static void main(String[] args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("client");
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 100;
        load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        if (client) {
            Minecraft minecraft = startClient();
            minecraft.m_91152_(new TitleScreen());
            int tick = 0;
            for (; tick < ticks && minecraft.isRunning(); tick++) minecraft.tick();
            System.out.println("Client stopped after " + tick + " ticks");
        } else {
            MinecraftServer server = new MinecraftServer();
            server.start();
            int tick = 0;
            for (; tick < ticks && server.m_129918_(); tick++) server.m_5705_();
            System.out.println("Server stopped after " + tick + " ticks");
        }
    }

    /** As Forge does once per game: constructs the mod, registers its subscribers, fills the registries. */
    public static synchronized void load(Dist dist) throws Exception {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = dist;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (URL toml : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            for (String name : classes(toml)) {
                try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    String annotation = annotation(in.readAllBytes());
                    if ("Mod".equals(annotation)) mods.add(name);
                    if ("Mod$EventBusSubscriber".equals(annotation)) subscribers.add(name);
                }
            }
        }
        for (String name : mods) Class.forName(name).getConstructor().newInstance();
        for (String name : subscribers) {
            Class<?> type = Class.forName(name);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // modid is not checked here, while Forge registers a subscriber only for its own mod's
            // id.
            if (!List.of(subscriber.value()).contains(dist)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        // Only the item and creative-tab registries get a RegisterEvent, whereas Forge fires one
        // for every registry, so entries meant for any other registry stay unfilled.
        modBus.post(new RegisterEvent(Registries.f_256913_, BuiltInRegistries.f_257033_));
        modBus.post(new RegisterEvent(Registries.f_279569_, BuiltInRegistries.f_279662_));
        System.out.println("Registered " + count("item") + " items and " + count("creative_mode_tab") + " creative tabs for "
                + mods.size() + " mod(s)");
    }

    /** Registers the client's reload listeners and runs the first resource load. */
    public static Minecraft startClient() {
        Minecraft minecraft = Minecraft.m_91087_();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterClientReloadListenersEvent(minecraft.reloadListeners));
        minecraft.m_91391_();
        return minecraft;
    }

    private static long count(String registry) {
        var entries = registry.equals("item") ? BuiltInRegistries.f_257033_.m_6566_() : BuiltInRegistries.f_279662_.m_6566_();
        return entries.stream().filter(id -> !id.m_135827_().equals("minecraft")).count();
    }

    /** The class names in the folder or jar that holds this mods.toml. */
    private static List<String> classes(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString()));
            }
        }
        return names.stream().map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).toList();
    }

    /** "Mod" or "Mod$EventBusSubscriber" when the class carries that annotation, read without loading it. */
    private static String annotation(byte[] bytes) {
        String[] found = new String[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.startsWith("Lnet/minecraftforge/fml/common/Mod")) {
                    found[0] = descriptor.substring("Lnet/minecraftforge/fml/common/".length(), descriptor.length() - 1);
                }
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }
}
