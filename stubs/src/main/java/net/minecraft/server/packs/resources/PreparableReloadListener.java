// Stand-in for Minecraft's PreparableReloadListener: something a resource reload runs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
