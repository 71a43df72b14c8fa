package com.handmark.pulltorefresh.a.a;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for an obfuscated internal class of the pull-to-refresh library
 * (com.handmark.pulltorefresh); only its nested interface a_2, a step that processes an XML
 * parser, is known, from its sibling f.
 */
final class e {

    interface a_2 {
        void process(XmlPullParser parser);
    }
}
