/*
 * Marks a section subtitle as an Element of its own type, distinct from P.
 */
package com.welretro.parser.fb2;

import org.w3c.dom.Node;

public class Subtitle extends Element {

    Subtitle(Node node) {
        super(node);
    }
}
