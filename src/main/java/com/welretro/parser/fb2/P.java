package com.welretro.parser.fb2;

import org.w3c.dom.Node;

/**
 * A paragraph; its text includes the text of inline markup such as emphasis or strong.
 */
public class P extends Element {

    P(Node node) {
        super(node);
    }
}
