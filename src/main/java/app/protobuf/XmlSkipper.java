package app.protobuf;

import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Skips the element the parser stands on (a START_TAG) with everything inside it, leaving the
 * parser on that element's END_TAG.
 */
public final class XmlSkipper {

    private XmlSkipper() {
    }

    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("Parser is not at a start tag");
        }
        // Counts the open elements, starting with the one the parser stands on. Nested START_TAGs
        // raise the count and END_TAGs lower it; the loop stops on the matching END_TAG.
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }
}
