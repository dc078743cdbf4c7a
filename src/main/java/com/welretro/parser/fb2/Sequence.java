/*
 * Reads the name and number attributes of an XML node into two strings. Attributes with other
 * names are skipped, and a missing attribute leaves its field null.
 */
package com.welretro.parser.fb2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Sequence {

    protected String name;
    protected String number;

    public Sequence(){

    }

    Sequence(Node node){
        NamedNodeMap attributes = node.getAttributes();
        // Scans every attribute because the map is not looked up by name; a later match would
        // overwrite an earlier one.
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            if (attr.getNodeName().equals("name")){
                name = attr.getNodeValue();
            } else if (attr.getNodeName().equals("number")){
                number = attr.getNodeValue();
            }
        }
    }


    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
