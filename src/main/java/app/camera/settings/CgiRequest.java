package app.camera.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a camera XML request: an element (type 0) holding child nodes, or a text node
 * (type 1) written as a tag around its value. XmlUtil.serialize walks the tree with
 * getFirstChild, which restarts a node's child cursor, and getNextSibling, which moves it on and
 * gives the node's next child.
 */
public class CgiRequest {
    public String name;
    public String value;
    public CgiRequest parent;
    private final int type;
    private final List<CgiRequest> children = new ArrayList<>();
    private int cursor;

    public CgiRequest(String name) {
        this.name = name;
        this.type = 0;
    }

    public CgiRequest(String name, String value) {
        this.name = name;
        this.value = value;
        this.type = 1;
    }

    public int getType() {
        return type;
    }

    public CgiRequest getParent() {
        return parent;
    }

    private CgiRequest add(CgiRequest child) {
        child.parent = this;
        children.add(child);
        return child;
    }

    /** Adds an element child and returns it. */
    public CgiRequest section(String name) {
        return add(new CgiRequest(name));
    }

    /** Adds a text child and returns this node, so calls chain. */
    public CgiRequest param(String name, String value) {
        add(new CgiRequest(name, value));
        return this;
    }

    public CgiRequest addParameter(String name, String value) {
        return param(name, value);
    }

    public CgiRequest getFirstChild() {
        cursor = 0;
        return children.isEmpty() ? null : children.get(0);
    }

    public CgiRequest getNextSibling() {
        cursor++;
        return cursor < children.size() ? children.get(cursor) : null;
    }
}
