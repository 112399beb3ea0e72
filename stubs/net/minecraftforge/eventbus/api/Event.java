// Stand-in for Forge 47 (README).
package net.minecraftforge.eventbus.api;

public class Event {
}
