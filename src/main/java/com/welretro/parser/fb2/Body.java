/*
 * Reads an FB2 body node into its top-level sections, in document order. Nested sections are left
 * to each Section, and any other children of the body, such as a title or epigraph, are not kept.
 */
package com.welretro.parser.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Body {

    private final ArrayList<Section> sections = new ArrayList<>();

    /**
     * Only direct children count: the top-level sections, in order.
     */
    public Body(Node node) {
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeName().equals("section"))
                sections.add(new Section(child));
        }
    }

    public ArrayList<Section> getSections() {
        return sections;
    }
}
