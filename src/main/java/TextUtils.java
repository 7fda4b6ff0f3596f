import com.stevesoft.pat.Regex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.tree.TreePath;

public class  TextUtils {
 /**
  * The containment check in ensureXMLNSTag compares against a lowercased copy of the text, so this
  * prefix must stay all lowercase to be found.
  */
 static String XMLNSTagSuffix = " xmlns:uw=\"" + parser.SemParser.schemaFullURI + "\"" ;
 static String XMLNSTagPre = "<html" + XMLNSTagSuffix;

/* The publish URL is stored in the file as:
<!--SemanticWebPublishURL=||url||End of URL--> */
 static String publishURLStart = "<!--SemanticWebPublishURL=||", publishURLEnd = "||End of URL-->";
 static int publishURLStartLen = publishURLStart.length();

    /**
     * return portion of publish URL
     */
 public static String obtainPublishURL(String src) {
   // Returns the text between the first start marker and the first end marker after it, or null if
   // either marker is missing. For "x<!--SemanticWebPublishURL=||u||End of URL-->" the result is
   // "u".
   int start = src.indexOf(publishURLStart);
   if (start == -1) return null;
   int end = src.indexOf(publishURLEnd, start);
   if (end == -1) return null;
   return src.substring(start + publishURLStartLen, end);
 }

 public static String addPublishURL(String src, String publishURL) {
   // The marker is appended at the very end. Because lookup takes the first marker, adding a
   // second one does not change what obtainPublishURL returns.
   return src + publishURLStart + publishURL + publishURLEnd;
 }

 public static String ensureXMLNSTag(String docText) {
   String lc = docText.toLowerCase();
   // The check is case-insensitive because it runs on the lowercased copy.
   if(lc.indexOf(XMLNSTagPre) != -1) return docText; // already there
   // add in prefix
   int index = lc.indexOf("<html");
   System.out.println("<html index=" + index);
   String newD;
   if(index == -1) { // add in html tag
     newD = XMLNSTagPre + ">" + docText;
     } else {
     // The declaration goes right after "<html", so the tag's own attributes and its '>' follow
     // it: "<html lang=en>" gives "<html xmlns:uw=... lang=en>".
     newD = docText.substring(0, index+5) + XMLNSTagSuffix + docText.substring(index+5);
      }
   // add in /html if not
   if(lc.indexOf("</html>") ==-1) {
     newD = newD + "</html>";
     }

   return newD;
   }
 public static void insertTAGStringInDocument(Document doc, int offset, String str, boolean before) {
   locateElementAtOffset(doc, offset);

 }
 public static Element locateElementAtOffset(Document doc, int offset) {
   return locateElementAtOffsetHelper(doc.getDefaultRootElement(), offset);
  }

 /**
  * Depth-first search for the first leaf whose range holds offset, with both ends inclusive. At a
  * boundary offset the earlier leaf wins. Branch elements are never returned, and null means no
  * leaf covers offset.
  */
 static Element locateElementAtOffsetHelper(Element e, int offset) {
   if(e.isLeaf()) { // we got the leaf
     if(offset >= e.getStartOffset() && offset <= e.getEndOffset()) return e;
    }
   Element ans;
   for(int i=0; i < e.getElementCount(); i++) {
     if((ans = locateElementAtOffsetHelper(e.getElement(i), offset)) != null) return ans;
    }
   return null;
  }


 /************************************************
  * Removing Comments: regular expressions are used to blank out comments.
  *********************************************/
 static String sameChar(char c, int len) {
   char[] s = new char[len];
   for(int i=0; i < len; i++) s[i] = c;
   return new String(s);
  }

 static char FILL_CHAR = ' ';

 /**
  * Each match is overwritten by the same number of fill characters, so the string length and every
  * other offset stay unchanged. The search restarts from the beginning after each replacement, so
  * a pattern that can match the fill text or the empty string never ends.
  */
 static String replaceWithFillChar(char fillChar, String pat, String whole) {
   Regex r = new Regex(pat);
   // let's create a new string...
   String newS = whole;
   boolean done = false;
   while(!done) {
     r.search(newS);
     if(r.didMatch()) {
       String repl = sameChar(fillChar, r.stringMatched().length());
       newS = r.left() + repl + r.right();
     } else done = true;
    }
   return newS;
  }

 /**
  * Replaces every occurrence, one at a time, always searching from the start. repl must not
  * contain pat, or the loop never ends.
  */
 static String replaceString(String whole, String pat, String repl) {
   int index = whole.indexOf(pat);
   while(index != -1) {
     whole = whole.substring(0, index) + repl + whole.substring(index+pat.length());
     index = whole.indexOf(pat);
   }
   return whole;
  }

 /**
  * Each replacement is exactly as long as its entity, so offsets still line up with the raw
  * source. For example, "&lt;" (4 chars) becomes "   <" (4 chars).
  */
 static String replaceSpecialHTMLCharacters(String whole) {
   // replace the HTML entities with the characters they stand for, padded to the entity's length
   String[] specialChar = { "&nbsp;", "      ",
             "&lt;", "   <", "&gt;", ">   ", "&amp;", "  &  ", 
			    "&quot;", "\"     ",
			    "&#263;", "ć     ", "&#233;", "é     ", "&aacute;", "á       ", "&iacute;", "í       ", "&eacute;", "é       ",
			    "&aring;", "å      ", "&micro;", "µ      ", "&ouml;", "ö     ", "&auml;", "ä     ", "&uuml;", "ü     ",
			    "&oslash;", "ø       " 
  };
   int len = specialChar.length/2;
   // let's replace all of the strange characters with special characters
   String s = whole;
   for(int i=0; i < len; i++) {
     s = replaceString(s, specialChar[2*i], specialChar[2*i+1]);
   }
   // also need to replace general xml entities &#xxx;
   s          = replaceWithFillChar(FILL_CHAR, "&#\\d+;", s);     
   // &lt; &gt; etc. characters
   s          = replaceWithFillChar(FILL_CHAR, "&[a-zA-Z]+;", s);     
   return s;
 }

 /** given a treepath and the document, return the offset in the source **/
 static int obtainTreepathOffsetInSrc(TreePath tp, String src) {
   return -1;
 }

 static String removeCommentsFromHTMLSource(String src) {
   // A static flag on Regex, left false here, so later Regex searches anywhere also let '.' cross
   // line breaks. It is needed so a comment spanning several lines is blanked in one match.
   Regex.dotDoesntMatchCR=false;                 
   String cleaned = replaceWithFillChar(FILL_CHAR, "\\<!--.*?--\\>", src); //note, need the ?, since matches<!-- a --> and <!--b --1>
   return cleaned;
  }

 static void writeFile(String filename, String s) {
   writeFile(new File(filename), s);
  }
 static void writeFile(File f, String s) {
   FileWriter fileWriter = null;
   try {
     fileWriter = new FileWriter(f);
     fileWriter.write(s);        
     fileWriter.close();
   } catch(IOException e) {
     Utils.errorPrint("Could not write to file " + f);
     try { if(fileWriter != null) fileWriter.close(); } catch(IOException ce) {}
   }
  }

 /**
  * we want to remove parts we don't want to see: including the html stuff between <>, comments
  */
 static String convertSourceStringToRenderedSource(String src) {
   // we need to modify the source to be rendered
   Regex.dotDoesntMatchCR=false;                 
   String cleaned = src;
   // first remove the comments
   cleaned = replaceWithFillChar(FILL_CHAR, "\\<!--.*?--\\>", cleaned); //note, need the ?, since matches<!-- a --> and <!--b --1>
   // writeDebug is on by default, so each call writes these files into the working directory.
   if(writeDebug) writeFile("debug_no_comment_src.txt", cleaned);
   // now remove the head part <head>  </head>
   cleaned = replaceWithFillChar(FILL_CHAR, "\\<head\\>.*\\<\\/head\\>", cleaned);
   cleaned = replaceWithFillChar(FILL_CHAR, "\\<HEAD\\>.*\\<\\/HEAD\\>", cleaned);
   if(writeDebug) writeFile("debug_no_comment__no_head_src.txt", cleaned);
   // now replace the tags <...> with fill chars
   cleaned = replaceWithFillChar(FILL_CHAR, "\\<[^>]+\\>", cleaned);
   // now replace the special characters
   cleaned = replaceSpecialHTMLCharacters(cleaned);
   if(writeDebug) writeFile("debug_rendered.txt", cleaned);

   if(writeDebug) writeFile("debug_rendered_words.txt", removeNonWordChars(cleaned));
   return cleaned;
  }
 static boolean writeDebug = true;

 ////// The following is useful for obtaining the first N words from a document (either HTML or html-free version)  ////
 ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
 static boolean isWordChar(char c) {
   return isEnglishWordChar(c);
  }
 static boolean isEnglishWordChar(char c) {
   // Only ASCII letters count, so an accented letter such as the decoded "é" splits a word.
   return (c >= 'a' && c<= 'z') || (c >= 'A' && c <= 'Z') || Character.isDigit(c) || isExtraPrintableSymbol(c);         
  }
 static boolean isInternationalWordChar(char c) {
   return Character.isLetterOrDigit(c) || isExtraPrintableSymbol(c);
  }
 static boolean isExtraPrintableSymbol(char c) {
   return (c == '/') || (c == ':') || (c == '(') || (c == ')') || (c == '.') || (c == '@') || (c == '-') || (c == '+') || (c == '*') || (c == '?');         
  }
 static String DELIM_CHARS = " \n\t";
    static int MAX_WORDS = 1000;
    static int MAX_CHARS = 1000;
    static int NUM_WORDS_TO_MATCH = 12;
    /**
     *
     * 
     * @param doc a document, inc. HTML stuff
     * @param currOffset the current location in the document
     * @param nWordsToMatch the number of words to obtain
     * @return the first N words after the current location, or null on a bad location
     */
 static String [] getNwordsAfterOffset(Document doc, int currOffset, int nWordsToMatch) {
   // we need to locate the offset in the document
   String docSubStart = null;
   try {
     // A currOffset outside the document lands in the catch and yields null.
     docSubStart = doc.getText(currOffset, doc.getLength()-currOffset);
     return getFirstNwordsInString(docSubStart, nWordsToMatch);
    } catch (Exception e) {
     System.out.println("Bad locatin exception at TEXTUTILS.getNwordsAfterOffset");
     return null;
    }
  }
 /**
  * numWords must not exceed MAX_WORDS, and no word may exceed MAX_CHARS characters, or the fixed
  * buffers overflow. The result is shorter than numWords if the text runs out. For "a, bb  c" with
  * 2 the result is ["a","bb"].
  */
 static String[] getFirstNwordsInString(String str, int numWords) {
   // obtain the first N words, skipping the stuff in between
   char[] ch = str.toCharArray();
   String[] words = new String[MAX_WORDS];
   int currIndex = 0;
   int len = ch.length;
   char[] word = new char[MAX_CHARS];
   int numW = 0, first=0, end=0;
   while(numW < numWords && currIndex < len) { // two things happen: (1) skip the non-words and (2) read the word
     // first, skip the non-word chars
     for(; currIndex < len && !isWordChar(ch[currIndex]); currIndex++) {} ;
     if(currIndex < len) { // now, obtain the string until we get to non wordchars or end
       int numWordChar=0;
       for(; currIndex < len && isWordChar(ch[currIndex]);) word[numWordChar++] = ch[currIndex++];
       words[numW++] = new String(word, 0, numWordChar);
     }
   } // while still have more words
   // obtain the first N words
   String[] ans = new String[numW];
   for(int i=0; i < numW; i++) ans[i] = words[i];
   return ans;
  } // getFirstNwordsInString
 /**
  *************************************************
  * check whether the words of pattern match the candidate starting at candOffset,
  * ignoring the non-word characters between words
  *********************************************************/
 static boolean isValidMatchOfWords(int candOffset, char[] pattern, char[] candidate) {
   int currIndex1 = 0;
   int len1 = pattern.length;
   int len2 = candidate.length;
   int currIndex2 = candOffset;
   while(currIndex2 < len2 && currIndex1 < len1) { // two things happen: (1) skip the non-words and (2) compare the words
     // first, skip the non-word chars
     for(; currIndex2 < len2 && !isWordChar(candidate[currIndex2]); currIndex2++) {} ;
     for(; currIndex1 < len1 && !isWordChar(pattern[currIndex1]); currIndex1++) {} ;
     for(; currIndex1 < len1 && isWordChar(pattern[currIndex1]); ) {
       if(currIndex2 < len2 && candidate[currIndex2] == pattern[currIndex1]) { currIndex1++; currIndex2++; }
       else return false; // mismatch
     }
     // the previous word must have matched exactly
     if(currIndex2 < len2 && isWordChar(candidate[currIndex2])) return false;
   } // while still have more words    
   // The candidate ended before every pattern word was matched.
   if(currIndex1 < len1) return false;
   return true;
  }
 static public int NO_MATCH = 0, ONE_MATCH = 1, MANY_MATCH=2;
 /**
  * docummet is a JtextPane Document representing the editor;
  * curOffset is the current cursor location
  * srcString is the source (seen from View Source option)
  * ----- return location in the srcString
  */
 static int getOffsetInSrcFromDocument(Document document, int currOffset, String srcString) {
   String[] words =  getNwordsAfterOffset(document, currOffset, NUM_WORDS_TO_MATCH);
   return getOffsetInStringGivenWords(srcString, words, NUM_WORDS_TO_MATCH);
  }

 /**
  * Returns -1 if no match, -2 if at least two, otherwise the single match offset. Null or empty
  * words give srcString.length().
  */
 static int getOffsetInStringGivenWords(String srcString, String[] words, int numWords) {
   // let's do a search for all iterations with the first word
   if(words == null || words.length == 0) return srcString.length();
   String firstWord = words[0];
   // Near the end of the text fewer words are available, so only the last occurrence of the first
   // word is used, without checking the rest.
   if(words.length < numWords) return srcString.lastIndexOf(firstWord);
   
   // otherwise, see if we can obtain a match for each
   int numMatchs = NO_MATCH;
   char[] srcChars = srcString.toCharArray();
   String totalWordStr = words[0];
   for(int i=1; i < words.length; i++) totalWordStr = totalWordStr + " " + words[i];
   System.out.println(" getOffsetInSrcFromDocument: Looking for\n" + totalWordStr);
   char[] wordsChars = totalWordStr.toCharArray();
   // -3 is never returned, because a single match always overwrites currIndex.
   int currIndex = -3, currIndex2 = -1;
   // Scanning stops at the second valid match, since the answer is already -2.
   while(numMatchs < MANY_MATCH) {
     // Restarting one past the previous hit lets overlapping occurrences count.
     currIndex2 = srcString.indexOf(firstWord, currIndex2+1);
     System.out.println("First word found at" + currIndex2);
     if(currIndex2 == -1) break;
     if(isValidMatchOfWords(currIndex2, wordsChars, srcChars)) { numMatchs++; currIndex = currIndex2;}
    } // continue while

   if(numMatchs == NO_MATCH) return -1;
   if(numMatchs == MANY_MATCH) return -2;
   return currIndex;
  }
 /**
  * returns the words starting from the offset
  */
 static String [] getNWordsInRenderedSrc(String srcString, int currOffset, int nWordsToMatch) {
   return getFirstNwordsInString(srcString.substring(currOffset, srcString.length()), nWordsToMatch);
  }

 
 /**
  * Document is the GUI rendering of the text
  * sourceOffset is the offset location in the source (as can be seen from
  * menubar's View Source
  * srcString is the source string
    returns the offset in the Document (what is displayed to the user) that user can click on
  */
 static int getOffsetInDocumentGivenSrc(Document document, int sourceOffset, String srcString) {
   // step 1: Obtain N  words Right after the sourceOffset
   if(sourceOffset == -1) return -1;
   // Words are read from srcString at sourceOffset, so sourceOffset must lie within
   // 0..srcString.length().
   int numWds = NUM_WORDS_TO_MATCH;
   String[]currWords = getNWordsInRenderedSrc(srcString, sourceOffset, numWds);
   // step 2: Obtain the document, and then match onto the words
   String docContent=null;
   try {
     docContent = document.getText(0, document.getLength());
   } catch (BadLocationException e) {
	   Utils.errorPrint("BadLocationException in getOffsetInDocumentGivenSrcFromDocument");
	   System.out.println(e);
	   e.printStackTrace();
    }
   return getOffsetInStringGivenWords(docContent, currWords, numWds);
  }

 static String removeNonWordChars(String str) {
   char[] ch = str.toCharArray();
   int len = ch.length;
   // Newlines are kept and the length is unchanged, so lines and offsets still match the input.
   for(int i=0; i < len; i++) if(!isWordChar(ch[i]) && ch[i] != '\n') ch[i] = FILL_CHAR;
   return new String(ch);
  }
}
