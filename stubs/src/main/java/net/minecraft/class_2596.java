// Stand-in for Minecraft's packet. Only keep-alives are sent here, each with the time it was made.
package net.minecraft;

public interface class_2596<T> {
    long time();
}
