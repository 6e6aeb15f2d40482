// Stand-in for Minecraft's ServerLevel: its server and the items dropped into it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Item entities dropped into the world. */
    public final List<ItemEntity> items = new ArrayList<>();

    public ServerLevel(MinecraftServer server) { super(false); this.server = server; }

    public MinecraftServer m_7654_() { return server; }
}
