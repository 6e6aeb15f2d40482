// Stand-in for Minecraft's Overlay: shown while resources load.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
