/*
 * A Font subtype that adds no behaviour; Font's constructor computes the span of value within
 * html.
 */
package acr.browser.lightning.book.fb2.fonts;

public class Emphasis extends Font {
    public Emphasis(String value, String html) {
        super(value, html);
    }
}
