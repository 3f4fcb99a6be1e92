// Stand-in for the host map application's CoT detail element: a name, attributes and children.
package com.galdetix.coremap.cot.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CotDetail {

    private final String elementName;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final ArrayList<CotDetail> children = new ArrayList<>();

    public CotDetail(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addChild(CotDetail child) {
        children.add(child);
    }

    public List<CotDetail> getChildren() {
        return children;
    }
}
