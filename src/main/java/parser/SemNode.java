/*
 * Base of the printable semantic tree; each node prints itself indented by a count of spaces.
 */
package parser;

import java.io.PrintWriter;

public abstract class SemNode {

    public final static int INDENT_STEP = 3;

    public abstract void print(PrintWriter out, int indent);

    public static void do_indent(PrintWriter out, int i){
	while (i-- > 0)
	    out.print(" ");
    }
}
