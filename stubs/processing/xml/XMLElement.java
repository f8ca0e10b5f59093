// Stand-in for Processing 1.x's processing.xml.XMLElement, which no served release holds. It hands
// the work on to Processing 2's processing.data.XML, with only the members that the sketch calls.
package processing.xml;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.data.XML;

public class XMLElement {
    XML xml;

    XMLElement(XML xml) {
        this.xml = xml;
    }

    public XMLElement(PApplet parent, String filename) {
        this(parent.loadXML(filename));
    }

    /** The child elements in document order; text and comments between them are left out. */
    public XMLElement[] getChildren() {
        ArrayList<XMLElement> elements = new ArrayList<XMLElement>();
        for (XML child : xml.getChildren()) {
            if (!child.getName().startsWith("#")) {
                elements.add(new XMLElement(child));
            }
        }
        return elements.toArray(new XMLElement[0]);
    }

    public XMLElement getChild(int index) {
        return getChildren()[index];
    }

    public String getContent() {
        return xml.getContent();
    }

    public int getIntAttribute(String name) {
        return xml.getInt(name);
    }

    public String getStringAttribute(String name) {
        return xml.getString(name);
    }
}
