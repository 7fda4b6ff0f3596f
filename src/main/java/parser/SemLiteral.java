/*
 * A leaf SemNode holding a string value, printed alone on one line at the given indent.
 */
package parser;

import java.io.PrintWriter;

public class SemLiteral extends SemNode {

    private String value;

    public SemLiteral(String value) {
	this.value = value;
    }

    public String getValue() {
	return value;
    }

    public void print(PrintWriter out, int indent) {
	do_indent(out, indent);
	out.println(value);
    }
}
