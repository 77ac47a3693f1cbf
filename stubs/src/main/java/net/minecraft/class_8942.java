// Stand-in for Minecraft's ErrorReporter (class_8942): where problems in saved data are reported.
package net.minecraft;

public interface class_8942 {
    class_8942 field_60348 = new class_8942() { }; // reports nothing
}
