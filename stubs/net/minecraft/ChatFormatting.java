// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft;

public enum ChatFormatting {
	AQUA, GRAY, GREEN, RED
}
