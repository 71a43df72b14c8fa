/*
 * Implements process with an empty body, so the given parser is never read.
 */
package com.handmark.pulltorefresh.a.a;

import org.xmlpull.v1.XmlPullParser;

final class f implements e.a_2 {

    @Override
    public void process(XmlPullParser parser) {
    }

}
