package com.galralia.anhtra.youtubeutils.TiviHelper;

import java.util.ArrayList;

public class Jarvis {
    private static final String TAG = "Jarvis";
    private String text;
    private int wordCount;
    private String trigger = null;
    private String keyWord = null;
    private ArrayList<String> words;

    /**
     * text must not be null. It is lowercased before splitting, so all later matching sees
     * lowercase words only.
     */
    public Jarvis(String text) {
        this.text = text.toLowerCase();
        this.words = new ArrayList<>();
        processSrc();
    }

    @Override
    public String toString() {
        // Only a first word normalised to "tivi" yields a command; any other first word gives
        // null. The remaining words are rejoined with single spaces.
        if ("tivi".equals(trigger)) {
            StringBuilder builder = new StringBuilder();
            for (String part : words) {
                builder.append(part + " ");
            }
            return builder.toString().trim();
        } else return null;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public ArrayList<String> getWords() {
        return words;
    }

    // Normalizes any spoken variant of "TV" in the word to "tivi"
    private String correctTrigger(String tvPhrase) {
        String correctedTrigger = tvPhrase;
        String[] tvPhrases = JarvisConstant.Ar59;

        for (String phrase : tvPhrases) {
            correctedTrigger = correctedTrigger.replaceAll(phrase, "tivi");
        }
        return correctedTrigger;
    }

    // The first word becomes the trigger, the remaining words are the command
    private void processSrc() {
        // Example: "TV tăng kênh" gives trigger "tivi", words ["tăng", "kênh"] and wordCount 3.
        // A TV word heard as two syllables ("ti vi tăng kênh") is joined into one trigger first.
        // Leading whitespace makes the first part empty, so the trigger becomes "".
        this.wordCount = 0;
        if (text != null && !this.text.isEmpty()) {
            for (String phrase : JarvisConstant.Ar59) {
                if (this.text.startsWith(phrase + " ")) {
                    this.text = "tivi" + this.text.substring(phrase.length());
                }
            }
            String[] parts = text.split("\\s+");
            this.wordCount = parts.length;

            for (String part : parts) {
                if (this.trigger == null) {
                    this.trigger = this.correctTrigger(part);
                } else {
                    this.words.add(part);
                }
            }
        }
    }

}
