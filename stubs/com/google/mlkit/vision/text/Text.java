/*
 * Unlike ML Kit's Text, these classes hold only words and boxes, with no whole-text getters.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ML Kit's Text: blocks of lines of words, each word with its box in image pixels. */
public final class Text {
    private final List<TextBlock> blocks = new ArrayList<>();
    Text() {}
    public List<TextBlock> getTextBlocks() { return blocks; }

    public static final class TextBlock {
        private final List<Line> lines = new ArrayList<>();
        TextBlock() {}
        public List<Line> getLines() { return lines; }
    }

    public static final class Line {
        private final List<Element> elements = new ArrayList<>();
        Line() {}
        public List<Element> getElements() { return elements; }
    }

    public static final class Element {
        private final String text;
        private final Rect box;
        Element(String text, Rect box) { this.text = text; this.box = box; }
        public String getText() { return text; }
        public Rect getBoundingBox() { return box; }
    }
}
