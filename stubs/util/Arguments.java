/*
 * Stand-in for util.Arguments, from an old XML parser's samples that no registry serves.
 * Written from its one caller, parser.SemParser.main: the command line is split into file names,
 * each with the option letters (and their parameters) given before it.
 */
package util;

import java.util.Vector;

public class Arguments {
    private String[] usage = new String[0];
    private Vector files = new Vector();       // of String
    private Vector optionGroups = new Vector(); // of Vector of String[] {letter, parameter}
    private Vector currentOptions = new Vector();
    private String currentParameter;

    public void setUsage(String[] usage) {
	this.usage = usage;
    }

    public void printUsage() {
	for (int i = 0; i < usage.length; i++) System.err.println(usage[i]);
    }

    /**
     * Tokens starting with '-' hold option letters; a letter listed in withParameter takes the
     * next token as its parameter. Every other token is a file name.
     */
    public void parseArgumentTokens(String[] argv, char[] withParameter) {
	Vector options = new Vector();
	for (int i = 0; i < argv.length; i++) {
	    if (!argv[i].startsWith("-") || argv[i].length() == 1) {
		files.addElement(argv[i]);
		optionGroups.addElement(options);
		options = new Vector();
		continue;
	    }
	    for (int c = 1; c < argv[i].length(); c++) {
		char letter = argv[i].charAt(c);
		String parameter = null;
		if (new String(withParameter).indexOf(letter) != -1 && i + 1 < argv.length) {
		    parameter = argv[++i];
		}
		options.addElement(new String[] { String.valueOf(letter), parameter });
		if (parameter != null) break;
	    }
	}
    }

    /** The next file name, or null when none is left. */
    public String getlistFiles() {
	if (files.isEmpty()) return null;
	currentOptions = (Vector) optionGroups.remove(0);
	return (String) files.remove(0);
    }

    /** One a call, the option letters given before the current file; -1 when none is left. */
    public int getArguments() {
	if (currentOptions.isEmpty()) return -1;
	String[] option = (String[]) currentOptions.remove(0);
	currentParameter = option[1];
	return option[0].charAt(0);
    }

    /** The parameter of the option that getArguments returned last. */
    public String getStringParameter() {
	return currentParameter;
    }
}
