package com.welretro.parser.fb2;

import org.w3c.dom.Node;

/**
 * One line of a poem stanza.
 */
public class V extends Element {

    V(Node node) {
        super(node);
    }
}
