// Stand-in for Minecraft's DrawContext (class_332): renders nothing, records each draw as a line.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> draws = new ArrayList<>();

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        draws.add("texture " + texture + " at " + x + "," + y + " size " + w + "x" + h);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        draws.add("text \"" + text.getString() + "\" at " + x + "," + y);
        // Assumes six pixels per character instead of measuring the font's glyph widths.
        return x + text.getString().length() * 6;
    }
}
