/**
 * The user object of every Semantic Tree node: a tag name, or the text of a leaf, with the offsets
 * of its begin and end tags in the source (-1 until DocTreePanel.assignOffsets sets them).
 */
public class DocTreeObject {
    private String tagName;
    private int beginOffset = -1;
    private int endOffset = -1;

    public DocTreeObject(String name) {
	tagName = name;
    }

    public String getTagName() {
	return tagName;
    }

    public int getBeginOffset() {
	return beginOffset;
    }

    public void setBeginOffset(int offset) {
	beginOffset = offset;
    }

    public int getEndOffset() {
	return endOffset;
    }

    public void setEndOffset(int offset) {
	endOffset = offset;
    }

    // the name with its offsets, for the log
    public String desc() {
	return tagName + " (" + beginOffset + " , " + endOffset + ")";
    }

    // the tree shows the name
    public String toString() {
	return tagName;
    }
}
