// Stand-in for Minecraft's client: resources, the local player, the screen and the tick loop.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    /** Filled through RegisterClientReloadListenersEvent. */
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final ResourceManager resources = new ResourceManager();
    private Overlay overlay = new Overlay() {};
    private boolean running = true;

    public static Minecraft m_91087_() { return INSTANCE; }

    public ResourceManager m_91098_() { return resources; }
    public Overlay m_91265_() { return overlay; }
    public void m_91395_() { running = false; }
    public boolean isRunning() { return running; }

    /** Runs every reload listener over the resources; the loading overlay goes once they are done. */
    public void m_91391_() {
        // Only ResourceManagerReloadListener entries run, at once and in order; others are
        // skipped, whereas Minecraft reloads every listener asynchronously.
        for (PreparableReloadListener listener : reloadListeners) {
            if (listener instanceof ResourceManagerReloadListener simple) simple.m_6213_(resources);
        }
        overlay = null;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        // Uses a fixed 427 by 240 size, where Minecraft uses the scaled window size.
        if (screen != null) screen.m_6575_(this, 427, 240);
    }

    /** The local player leaves the world. */
    public void m_91320_(Screen next) {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91074_ = null;
        m_91152_(next);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
