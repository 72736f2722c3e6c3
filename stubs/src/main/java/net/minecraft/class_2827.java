// Stand-in for Minecraft's keep-alive sent to the server.
package net.minecraft;

public record class_2827(long time) implements class_2596<Object> {
}
