// Stand-in for Minecraft's keep-alive sent to the client.
package net.minecraft;

public record class_2670(long time) implements class_2596<Object> {
}
