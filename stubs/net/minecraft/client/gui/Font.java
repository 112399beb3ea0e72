// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.client.gui;

public class Font {
}
