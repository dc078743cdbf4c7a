/*
 * Flattens an FB2 section into one ordered list of text elements by walking its children
 * recursively. Nested sections, poems, cites and epigraphs are descended into, while titles and
 * stanzas add the elements that their own parsers return.
 */
package com.welretro.parser.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Section {

    private final ArrayList<Element> elements = new ArrayList<>();

    /**
     * Elements keep document order: title and epigraph paragraphs, p, subtitle, poem lines (v and
     * stanza subtitles), text-author, cite content and everything inside nested sections. Images,
     * tables and empty-line are skipped.
     */
    public Section(Node node) {
        collect(node);
    }

    private void collect(Node node) {
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            // Any node name not listed here, including text nodes and images, falls through the
            // switch and adds nothing.
            switch (child.getNodeName()) {
                case "title":
                    elements.addAll(new Title(child).getParagraphs());
                    break;
                case "p":
                case "text-author":
                    elements.add(new P(child));
                    break;
                case "subtitle":
                    elements.add(new Subtitle(child));
                    break;
                case "stanza":
                    // A stanza's title paragraphs go in before its lines, so reading order is
                    // kept.
                    Stanza stanza = new Stanza(child);
                    for (Title stanzaTitle : stanza.getTitle())
                        elements.addAll(stanzaTitle.getParagraphs());
                    elements.addAll(stanza.getStanza());
                    break;
                case "section":
                case "poem":
                case "cite":
                case "epigraph":
                    // Recursion adds a container's contents to this same list, in place of the
                    // container itself.
                    collect(child);
                    break;
            }
        }
    }

    public ArrayList<Element> getElements() {
        return elements;
    }
}
