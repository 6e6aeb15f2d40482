// Stand-in for Minecraft's ResourceManagerReloadListener: one method taking the manager.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);
}
