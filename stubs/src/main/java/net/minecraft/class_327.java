// Stand-in for Minecraft's TextRenderer (class_327): no fonts, the DrawContext records the text.
package net.minecraft;

public class class_327 {
}
