package com.welretro.parser.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Body {

    private Title title;
    private final ArrayList<Section> sections = new ArrayList<>();

    /**
     * Only direct children count: the first title and the top-level sections, in order.
     */
    public Body(Node node) {
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeName().equals("section"))
                sections.add(new Section(child));
            else if (child.getNodeName().equals("title") && title == null)
                title = new Title(child);
        }
    }

    public Title getTitle() {
        return title;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }
}
