/*
 * Splits a range of text into sentence-sized chunks for speaking: reset loads the text and range,
 * setLocale can install a sentence BreakIterator, and repeated nextChunk calls return pieces until
 * null. Without an iterator, the regex splits at whitespace after sentence punctuation only where
 * the rest of the text holds an even number of double quotes, so quoted passages stay whole. Each
 * chunk's end offset is recorded in offsets.
 */
package app.handlers;

import app.core2.StreamUtils;

import java.io.ByteArrayInputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SentenceChunker {
    public Matcher sentenceMatcher;
    public final Pattern sentencePattern =
            Pattern.compile("((?<=[\".!?！。？\n])\\s+)(?=[^\"]*(?:\"[^\"]*\"[^\"]*)*$)");

    // end offsets of the chunks returned so far, in text coordinates
    public final ArrayList offsets = new ArrayList(16);
    public String prefix = "";

    public int cursor;
    public BreakIterator iterator;
    public boolean plainText;
    public Locale locale;
    public int start;
    public int end;
    public String text;

    public SentenceChunker() {
    }

    // Returns the next sentence-sized chunk of the range, or null when the range is used up.
    public String nextChunk() {
        String sentence;
        int nEnd;

        if (cursor >= end)
            sentence = null;
        else if (plainText) {
            // In plain mode the whole text comes back at once, ignoring start, and the cursor
            // moves to the text length; offsets are not updated here.
            nEnd = text.length();
            cursor = nEnd;
            sentence = text;
        } else {
            // The window is capped: with cursor 0 and end 1200 it covers 0 to 499, while with
            // exactly 500 characters left it takes all 500.
            if (end - cursor > 500)
                sentence = text.substring(cursor, cursor + 499);
            else
                sentence = text.substring(cursor, end);

            nEnd = 0;

            int i = -1;
            if (iterator != null) {
                iterator.setText(sentence);
                i = iterator.first();
                if (i != -1) {
                    i = iterator.next();
                    if (i != -1)
                        nEnd = i;
                }
            } else {
                if (sentenceMatcher == null) {
                    sentenceMatcher = sentencePattern.matcher(sentence);
                } else {
                    sentenceMatcher.reset(sentence);
                }

                if (sentenceMatcher.find()) {
                    // The match ends after the whitespace, so trailing spaces stay with the chunk:
                    // in "Hi there. Bye." the space at 9 matches, giving "Hi there. ".
                    nEnd = sentenceMatcher.end();
                } else {
                    if (iterator != null) {
                        iterator.setText(sentence);
                        i = iterator.first();
                        if (i != -1) {
                            i = iterator.next();
                            if (i != -1)
                                nEnd = i;
                        }
                    }
                    if (nEnd <= 0)
                        nEnd = sentence.length();
                }
            }
            // When no break is found, or the break is at 0, the chunk falls back to the whole
            // window so the cursor moves forward.
            if (nEnd <= 0)
                nEnd = sentence.length();

            sentence = this.text.substring(cursor, cursor + nEnd);
            cursor += nEnd;

            if(!offsets.contains(Integer.valueOf(cursor)))
                offsets.add(cursor);
        }
        return sentence;
    }

    public String getMarker() {
        return prefix + cursor;
    }

    public void setLocale(Locale newLocale) {
        if(newLocale == null) {
            newLocale = Locale.US;
        }

        // Locales are compared by reference, so an equal but distinct Locale still rebuilds the
        // iterator; if creation throws, the old iterator stays.
        if (locale != newLocale) {
            locale = newLocale;

            try {
                iterator = BreakIterator.getSentenceInstance(locale);
            } catch (Exception e) {
            }
        }
    }

    public void reset(int start, int end, String text) {
        this.text = text;
        cursor = this.start = start;
        this.end = end;
        offsets.clear();
        offsets.add(cursor);

        plainText = false;

        // short texts that pass the check are returned as one chunk
        if(this.text.length() <= 4000) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.text.getBytes());
            plainText = StreamUtils.classify(byteArrayInputStream) == 0;
        }
    }
}
