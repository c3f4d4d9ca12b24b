/*
 * Cuts a TextView's text to maxLines lines ending in "...", measuring with the view's own paint
 * and its width inside the padding. It walks the text one character at a time and tracks where the
 * current line starts. A line wraps when its measured width exceeds that width, and a newline also
 * counts as a break. When the line count reaches maxLines, the current line is trimmed until it
 * fits beside the ellipsis, and the walk stops. The view's text comes back unchanged if nothing
 * was cut or the view has no width yet.
 */
package app.util;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.widget.TextView;

// 一行テキストの自動省略を複数行に対応させる
public abstract class TextEllipsizer {
    public static CharSequence ellipsize(TextView textView, int maxLines) {
        boolean ellipsized = false;
        TextPaint paint = textView.getPaint();
        // Before layout getWidth is 0, so maxWidth is not positive and the original text is
        // returned.
        int maxWidth = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        SpannableStringBuilder result = null;

        if (maxWidth > 0) {
            result = new SpannableStringBuilder();

            CharSequence text = textView.getText();
            int textLength = text.length();
            float etcWidth = paint.measureText("...");
            float currentLineWidth = 0;
            int currentLineStart = 0;
            int currentLine = 0;

            for (int i = 0; i < textLength; i++) {
                // Measures from the start of the line through character i, so the whole line is
                // measured again on each step.
                float lineWidth = Layout.getDesiredWidth(text, currentLineStart, i + 1, paint);

                // the current line no longer fits: wrap before character i
                if (lineWidth > maxWidth) {
                    currentLine++;

                    // Example with maxLines 2: the first overflow raises currentLine to 1 and that
                    // line is kept; the second overflow raises it to 2 and starts truncation.
                    if (maxLines <= currentLine) {
                        // shorten the last line until it fits together with the ellipsis
                        CharSequence chars = null;
                        for (int end = i; currentLineStart < end; end--) {
                            chars = text.subSequence(currentLineStart, end);
                            // currentLineWidth is the widest wrapped line so far. Trimming aims at
                            // that width, or at maxWidth when no line has wrapped yet.
                            float testWidth = currentLineWidth > 0 ? currentLineWidth : maxWidth;

                            if (Layout.getDesiredWidth(chars, paint) + etcWidth <= testWidth) {
                                break;
                            }
                        }

                        result.append(chars);
                        result.append("...");
                        ellipsized = true;
                        break;
                    } else {
                        CharSequence chars = text.subSequence(currentLineStart, i);
                        currentLineWidth = Math.max(Layout.getDesiredWidth(chars, paint), currentLineWidth);
                        result.append(chars);
                        // Character i, the one that did not fit, opens the next line.
                        currentLineStart = i;
                    }
                } else if (text.charAt(i) == '\n') {
                    currentLine++;
                    CharSequence chars = text.subSequence(currentLineStart, i);
                    if (maxLines <= currentLine) {
                        // the last allowed line ends here: shorten it until it fits with the ellipsis
                        int end = i;
                        // Trims one character at a time against the full maxWidth until the text
                        // plus the ellipsis fits or nothing is left.
                        while (currentLineStart < end && Layout.getDesiredWidth(chars, paint) + etcWidth > maxWidth) {
                            chars = text.subSequence(currentLineStart, --end);
                        }
                        result.append(chars);
                        result.append("...");
                        ellipsized = true;
                        break;
                    }
                    result.append(chars);
                    // The next segment starts at the newline, so the newline is appended with it
                    // and line breaks survive in the result.
                    currentLineStart = i;
                }
            }
        }

        // An empty result, or one that was never ellipsized, is dropped in favour of the view's
        // current text.
        return (result != null && result.length() > 0 && ellipsized) ? result:textView.getText();
    }
}
