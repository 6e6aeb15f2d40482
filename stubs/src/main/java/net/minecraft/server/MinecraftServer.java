// Stand-in for Minecraft's server: one overworld, its players and recipes, ticked by the launcher.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList players = new PlayerList(this);
    private final RecipeManager recipes = new RecipeManager();
    private boolean running = true;

    public PlayerList m_6846_() { return players; }
    public ServerLevel m_129783_() { return overworld; }
    public RecipeManager m_129894_() { return recipes; }
    public void m_7570_(boolean wait) { running = false; }
    public boolean m_129918_() { return running; }

    /** Becomes the current server and tells the mods it has started. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: each player ticks between its START and END tick events. */
    public void m_5705_() {
        for (ServerPlayer player : players.m_11314_().toArray(ServerPlayer[]::new)) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
    }
}
