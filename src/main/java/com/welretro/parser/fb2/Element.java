/*
 * Holds one piece of text read from an XML node, passed in directly, or left null. The static
 * getText joins the texts of several elements with a separator.
 */
package com.welretro.parser.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Element {

    protected String text;

    public Element(){
        this.text = null;
    }

    public Element(Node node){
        this.text = node.getTextContent();
    }

    public Element(String text){
        this.text = text;
    }

    public String getText(){
        return text;
    }

    /**
     * Appends each text plus the separator, then strips the last separator and trims. With texts
     * "a" and "b" and separator ", ", the buffer "a, b, " becomes "a, b". An empty list gives "".
     */
    public static String getText(ArrayList<Element> elements, String separator){
        StringBuilder result = new StringBuilder();

        for (Element element : elements){
            result.append(element.getText()).append(separator);
        }

        return result.length() > separator.length() ?
                result.substring(
                        0,
                        result.length() - separator.length()
                ).trim() : "";
    }
}
