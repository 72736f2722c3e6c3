// Stand-in for Minecraft's connection: a sent packet is printed with how long after it was made it went out.
package net.minecraft;

import java.io.PrintStream;

public class class_2535 {
    private final String peer;
    private final PrintStream out;

    public class_2535(String peer, PrintStream out) {
        this.peer = peer;
        this.out = out;
    }

    public void method_10743(class_2596<?> packet) {
        out.println("keep-alive to " + peer + " after " + (class_156.method_658() - packet.time()) + " ms");
    }
}
