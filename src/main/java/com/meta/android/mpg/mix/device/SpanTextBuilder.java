/*
 * Appends text pieces to one SpannableStringBuilder and puts size and color spans on the range of
 * the latest piece, which start tracks.
 */
package com.meta.android.mpg.mix.device;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: setTextSize and color style the piece appended last.
 */
public class SpanTextBuilder {

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int start;

        public Builder append(CharSequence piece) {
            start = text.length();
            text.append(piece);
            return this;
        }

        /** The size in pixels. */
        public Builder setTextSize(int px) {
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing onto later text: after append("ab")
            // and append("cd"), setTextSize styles only offsets 2 to 4.
            text.setSpan(new AbsoluteSizeSpan(px), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder color(int color) {
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public CharSequence build() {
            // This is the builder itself, so later appends change the text already returned.
            return text;
        }
    }
}
