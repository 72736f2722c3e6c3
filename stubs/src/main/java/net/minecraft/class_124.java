// Stand-in for Minecraft's text formatting (colours); the console shows text without them.
package net.minecraft;

public enum class_124 {
    field_1060, field_1068, field_1054, field_1061
}
