package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/** Stand-in for ML Kit's TextRecognition: gives a recognizer that hands the work to Debian's tesseract. */
public final class TextRecognition {
    private TextRecognition() {}
    public static TextRecognizer getClient(TextRecognizerOptions options) { return new TextRecognizer(); }
}
