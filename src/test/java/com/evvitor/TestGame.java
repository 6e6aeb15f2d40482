package com.evvitor;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;

import standin.Launcher;

/** Drives the stand-in game as the game would: the mod loaded once on a client, servers and players on demand. */
public final class TestGame {
    static {
        try {
            Launcher.load(Dist.CLIENT);
            Launcher.startClient();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestGame() {}

    /** A started server (ServerChecks stays off without its property). */
    public static MinecraftServer server() {
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** A player logs in to the server. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        server.m_6846_().m_11261_(player);
        return player;
    }

    /** Makes the client's local player the given server player. */
    public static LocalPlayer local(ServerPlayer player) {
        LocalPlayer local = new LocalPlayer(new Level(true), player.m_36316_());
        Minecraft.m_91087_().f_91074_ = local;
        return local;
    }

    /** What a launcher run printed and how it ended. */
    public record Run(int exit, String output) {}

    /** Starts the launcher in its own process ("server" or "client") with the given -D properties. */
    public static Run launch(String mode, String... properties) throws IOException, InterruptedException {
        String agent = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().getPath()).toString();
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String property : properties) command.add("-D" + property);
        command.addAll(List.of("-javaagent:" + agent + "=bks_armor.mixins.json" + (mode.equals("server") ? ",server" : ""),
                "-cp", System.getProperty("java.class.path"), "standin.Launcher", mode));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        return new Run(process.waitFor(), output);
    }

    /** A stack of one registered item, e.g. "bks_armor:iron_helmet". */
    public static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(id)));
    }
}
