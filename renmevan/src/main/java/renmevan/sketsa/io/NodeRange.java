package renmevan.sketsa.io;

import org.w3c.dom.Node;

/**
 * The place of one node in a written document. DOMPrettyPrinter fills in the start and end as
 * character offsets into the text it writes, so a caller can find the node in that text.
 */
public class NodeRange {

    /** The node whose place is wanted */
    private Node node;

    /** Offset of the node's first character; -1 until the node is written */
    private long startIndex = -1;

    /** Offset just past the node's last character; -1 until the node is written */
    private long endIndex = -1;

    /**
     * Creates a range for the given node, not yet placed.
     * @param node the node to find in the written text
     */
    public NodeRange(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
    }
}
