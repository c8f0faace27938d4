package com.google.mlkit.vision.text.latin;

/** Stand-in for ML Kit's Latin script options; the stand-in recognizer reads English. */
public final class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
    private TextRecognizerOptions() {}
}
