/*
 * Collects the p children of an XML node as P paragraphs, in document order.
 */
package com.welretro.parser.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Title {

    /**
     * Created with the object, so getParagraphs never returns null and hands back this live list.
     */
    protected ArrayList<P> paragraphs = new ArrayList<>();

    public Title(){

    }

    Title(Node node){
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++){
            Node paragraph = list.item(i);
            if (paragraph.getNodeName().equals("p"))
                paragraphs.add(new P(paragraph));
        }
    }

    public ArrayList<P> getParagraphs() {
        return paragraphs;
    }
}
