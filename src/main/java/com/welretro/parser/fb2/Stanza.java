/*
 * Walks the direct children of an XML node, collecting title children as Title objects and v and
 * subtitle children as V and Subtitle elements. Both lists start null and are created only when a
 * matching child appears.
 */
package com.welretro.parser.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Stanza {

    private ArrayList<Title> title;
    private ArrayList<Element> stanza;

    Stanza(Node node) {
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            // Matching is on the exact node name, so text, whitespace and children with any other
            // name fall through without a case and are ignored.
            switch (child.getNodeName()) {
                case "title":
                    if (title == null)
                        title = new ArrayList<>();
                    title.add(new Title(child));
                    break;
                // v and subtitle children share one list, so their relative document order is
                // kept.
                case "v":
                    if (stanza == null)
                        stanza = new ArrayList<>();
                    stanza.add(new V(child));
                    break;
                case "subtitle":
                    if (stanza == null)
                        stanza = new ArrayList<>();
                    stanza.add(new Subtitle(child));
                    break;
            }
        }
    }

    public ArrayList<Title> getTitle() {
        // When nothing was collected, a new empty list is returned each time; adding to it does
        // not change the stanza.
        return title != null ? title : new ArrayList<>();
    }

    public void setTitle(ArrayList<Title> title) {
        this.title = title;
    }

    public ArrayList<Element> getStanza() {
        return stanza != null ? stanza : new ArrayList<>();
    }

    public void setStanza(ArrayList<Element> stanza) {
        this.stanza = stanza;
    }
}
