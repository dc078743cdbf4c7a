/*
 * Records where a text fragment first occurs in an HTML string, as a start index and the index
 * just past its end.
 */
package acr.browser.lightning.book.fb2.fonts;

public class Font {
    protected final int startIndex;
    protected final int finishIndex;

    protected Font(String value, String html) {
        // If value is absent, indexOf returns -1, so a 3-character value gets start -1 and finish
        // 2.
        startIndex = html.indexOf(value);
        finishIndex = startIndex + value.length();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getFinishIndex() {
        return finishIndex;
    }
}
