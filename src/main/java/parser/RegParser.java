package parser;

import com.kizna.html.HTMLNode;
import com.kizna.html.HTMLParser;
import com.kizna.html.HTMLRemarkNode;
import com.kizna.html.HTMLStringNode;
import com.kizna.html.tags.HTMLEndTag;
import com.kizna.html.tags.HTMLTag;

import java.io.BufferedReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import util.Assert;

/**
 * The RegParser expands a reglist, given in an HTML remark
 * ("&lt;!--&lt;reglist=...--&gt;" ... "&lt;!--&lt;/reglist&gt;--&gt;"),
 * onto the part of the document enclosed by it.
 *
 * The document is read by an HTMLParser, which
 * turns it into a sequence of HTMLNodes.
 *
 * The class is used like this:
 *
 *    regParser = new RegParser(htmlURL,null);
 *    htmlWriter = new StringWriter();
 *    regParser.expandReglist(htmlWriter);
 *    System.out.print(htmlWriter.toString());
 */
public class RegParser {

   /**
    * Matched after lowercasing the tag text, so this prefix must stay lowercase; "UW:x" and "uw:x
    * attr" both count as semantic.
    */
   private static final String regNode        = "uw:reglist";
   private static final String reglistOpen    = "<reglist=";
   private static final String reglistClose   = "</reglist>";

   private static final String semanticPrefix = "uw:";

   /**
    * The HTMLParser.
    */
   private HTMLParser parser;


   /**
    * Location the document was read from, or null when a reader was given.
    */
   private String resourceLocation;


   /**
    * Annotations collected from the reglists of the document.
    */
   private Vector annotationRelations;


   public RegParser(String baseFileToOpen, BufferedReader inputStream) {
      if (inputStream == null) {
         // then we use the default input stream from HTMLParser
         parser = new HTMLParser(baseFileToOpen);
                        resourceLocation = baseFileToOpen;
      }
      else {
         // a BufferedReader can be given in as an option
                        parser = new HTMLParser( inputStream );
                        resourceLocation = null;
      }
              // Created once per instance; parseReglist empties it first, so each reglist of the
              // document is applied with its own annotations only.
              annotationRelations = new Vector();
   }

   public String getErrMsg() {
     return parser.getErrMsg();
   }


    /**
     * Writes the document to htmlWriter, with every reglist expanded onto
     * the part of the document it encloses.
     */
  public void expandReglist(StringWriter htmlWriter)
  {
    HTMLNode     element;

    //parse input
    for (Enumeration e = parser.elements(); e.hasMoreElements();)
    {
      element = (HTMLNode) e.nextElement();

      // First: pick out the reglist from the RemarkNode
      if (element instanceof HTMLRemarkNode)
           {
              // The remark text is trimmed first, so spaces inside the remark are allowed, but the
              // open marker must come first.
              if (((HTMLRemarkNode)element).getText().trim().startsWith(reglistOpen)) {

                 // htmlElements receives the parsed reglist, and htmlNodes the document nodes up
                 // to the closing remark. The closing remark itself is neither collected nor
                 // written.
                 Vector htmlElements = new Vector();
                 Vector htmlNodes= new Vector();

                 // A) process REGLIST header
                 extractReglist(((HTMLRemarkNode)element).getText(), htmlElements);

                 // B) collect document body, for previously recognized reglist.
                 while (e.hasMoreElements()) {
                    element = (HTMLNode) e.nextElement();

                    if (element instanceof HTMLRemarkNode) {
                       // Only a remark whose trimmed text is exactly the close marker ends the
                       // body. Without one, the loop runs to the end of the document and the
                       // collected body is never written.
                       if (((HTMLRemarkNode)element).getText().trim().equals(reglistClose)) {

                                   // C) now do actual parsing
                                   parseReglist(htmlElements);

                                   // D) apply the reglist to the collected body
                                   StringBuffer result =  applyRegexp(htmlNodes);
                                   htmlWriter.write(result.toString());
                                   htmlWriter.write("\n");
                                   break;
                        }
                    }
                    // Every other node, remarks included, becomes part of the body the reglist is
                    // applied to.
                    htmlNodes.addElement(element);
                 }
              }
              else {
                                 // Other remarks are written back with one space on each side of
                                 // their text.
                                 htmlWriter.write(new StringBuffer().append("<!-- ").append(((HTMLRemarkNode)element).getText()).append(" -->").toString());
              }
           }
           else
                 if (element instanceof HTMLTag)
        {
          HTMLTag tag = (HTMLTag) element;

          // Tags are rebuilt from their text with a newline after each, so the original spacing
          // between nodes is not kept.
          htmlWriter.write(new StringBuffer().append("<").append(tag.getText()).append(">\n").toString());
        }
        else
           if (element instanceof HTMLEndTag)
              {
                 HTMLEndTag tag = (HTMLEndTag) element;

                 htmlWriter.write(new StringBuffer().append("</").append(tag.getContents()).append(">\n").toString());
              }
           else if (element instanceof HTMLStringNode)
              {
                 htmlWriter.write(((HTMLStringNode)element).getText());
              }
           else {
              // The marker only goes into htmlWriter; the whole program then ends with status -1.
              htmlWriter.write("UNKNOWN TYPE OF HTML NODE!!!\n");
              System.exit(-1);
           }
    }
  }




   /**
    *  Reglist extractor
    */
   private void extractReglist(String regString, Vector htmlElements) {
      // Skips the open marker and the one character after it, the opening quote. For
      // <reglist="<b>...">, the text restarts at 9 + 1 = 10, leaving <b>...">.
      regString        = regString.substring(regString.indexOf(reglistOpen) + reglistOpen.length() + 1).trim();

      // The reglist ends at the closing quote and bracket; the else branch also stops when no '<'
      // is left.
      while (!regString.startsWith("\">")) {

         char firstC = regString.charAt(0);

         // a "..." terminator, ending at the next space or tag
         if (firstC == '.') {
             Assert.myassert(firstC == '.');

             int firstPeriod  = regString.indexOf(".");
             int firstSpace   = regString.indexOf(" ");
             int firstBracket = regString.indexOf("<");
             // the closing quote of the reglist ends the terminator as a tag does
             int firstQuote   = regString.indexOf("\"");
             if (firstQuote != -1 && (firstBracket == -1 || firstQuote < firstBracket)) firstBracket = firstQuote;

             int to;
             // When one of the two is -1, the larger index is the one found; otherwise the nearer
             // one ends the terminator. For "...<i>", to = 3 and the node text is "...".
             if (firstSpace == -1 || firstBracket == -1) {
                 to = (firstSpace > firstBracket)? firstSpace:firstBracket;
             }
             else {
                 to = (firstSpace < firstBracket)? firstSpace:firstBracket;
             }
             // firstPeriod is always 0 here, since the text starts with '.'.
             htmlElements.addElement(new HTMLStringNode(regString.substring(firstPeriod,to), 0, to-firstPeriod));
             regString = regString.substring(to).trim();
         }
         else {
           int firstLowerThan = regString.indexOf("<");
           if (firstLowerThan == -1) {
              break;
           }

           int firstGreaterThan = regString.indexOf(">");

           // A '>' is expected after the '<'. cmdString keeps the brackets, and contentsCmd drops
           // them.
           String cmdString    = regString.substring(firstLowerThan, firstGreaterThan+1);
           String contentsCmd  = regString.substring(firstLowerThan+1, firstGreaterThan);

            // "</name>" becomes an end tag named "name"; anything else becomes a tag whose text
            // includes its attributes.
            if (!contentsCmd.startsWith("/")) {
               htmlElements.addElement(new HTMLTag(0, cmdString.length(), contentsCmd, cmdString));
            }
            else {
               String endName = contentsCmd.substring(1);
               htmlElements.addElement(new HTMLEndTag(0, cmdString.length(), endName));
            }
     regString = regString.substring(firstGreaterThan+1).trim();
        }
      }
   }


   /**
    * Vector htmlNodes here contains Tag's/EndTag's, and
    * the "..." markup for them
    */
   private void parseReglist(Vector htmlNodes) {

      // Each plain tag starts an annotation. Semantic tags seen before it go into its before list,
      // and those after it into its after list. "..." closes it, and so does a second plain tag.
      // Example: <uw:a><td><uw:b>... gives one annotation td with before [uw:a] and after [uw:b].
      HtmlSemAnnotation currentAnnotation = new HtmlSemAnnotation();
      Vector            semTagsBefore     = new Vector();
      boolean           bAnnotationOn     = false;
      // the annotations of an earlier reglist do not apply to this one
      annotationRelations.removeAllElements();

      HTMLNode element;
      int      size = htmlNodes.size();
      for (int i=0; i<size; i++) {
         element = (HTMLNode)htmlNodes.get(i);
         if (element instanceof HTMLTag || element instanceof HTMLEndTag) {
            if (!isSemanticNode(element)) {   // opening annotation
               // The html node is null only at the start and right after "...".
               if (currentAnnotation.getHtmlNode() == null) {
                  currentAnnotation.setHtmlNode(element);
                  bAnnotationOn = true;
               }
               else {
                  // a second html tag closes the previous annotation and starts a new one
                  Assert.myassert(bAnnotationOn);
                  annotationRelations.addElement(currentAnnotation);
                  currentAnnotation = new HtmlSemAnnotation(element);
               }

               // any semantic nodes before present html annotation?
               if (semTagsBefore.size()>0) {
                  // setSemTagsBefore copies the elements, so clearing the shared vector next
                  // leaves the annotation's list intact.
                  currentAnnotation.setSemTagsBefore(semTagsBefore);
                  semTagsBefore.clear();
               }
            }
            else {  // it's a semantic tag
               if (!bAnnotationOn) {
                  semTagsBefore.add(element);

               }
               else {
                  currentAnnotation.addSemanticTagAfter(element);
               }
            }
         }
         else {
            // Only strings starting with '.' reach here; one appearing before any plain tag ends
            // the program with status -1.
            if (!bAnnotationOn) {
               System.err.println("\nA try to terminate annotation without html tag!!!");
               System.exit(-1);
            }
            Assert.myassert(element instanceof HTMLStringNode);
            Assert.myassert(((HTMLStringNode)element).getText().trim().equals("..."));
            Assert.myassert(bAnnotationOn);
            // store
            annotationRelations.addElement(currentAnnotation);

            // new currentAnnotation is started
            currentAnnotation = new HtmlSemAnnotation();
            // Semantic tags after "..." now collect for the next annotation's before list.
            bAnnotationOn     = false;
            semTagsBefore.clear();
         }
      }
      // save the remaining annotation; without an html tag it only carries
      // the semantic tags that were left over
      if (currentAnnotation.getHtmlNode() == null) {
         if (semTagsBefore.size()>0) {
            currentAnnotation.setSemTagsBefore(semTagsBefore);
         }
      }
      annotationRelations.addElement(currentAnnotation);
   }


   private boolean isSemanticNode(HTMLNode node) {
      if (node instanceof HTMLTag) {
         // Tag text includes attributes, but only its start is checked.
         if (isSemanticTagName(((HTMLTag)node).getText()))
            return true;
         else
            return false;
      }
      else if (node instanceof HTMLEndTag) {
         return isSemanticTagName(((HTMLEndTag)node).getContents());
      }
      else
         return false;  // HTMLStringNode
   }


   private boolean isSemanticTagName(String name) {
      boolean ret = false;

      if (name.toLowerCase().startsWith(semanticPrefix))
         ret = true;
   
      return ret;
   }

   /** ********************************************************************************
    * html goes in, html goes out
    * *********************************************************************************
    */
   public static void main(String[] args) {
      RegParser regParser = new RegParser(args[0],null);

      StringWriter htmlWriter = new StringWriter();
      regParser.expandReglist(htmlWriter);
      System.out.print(htmlWriter.toString());
   }


   // true when the last annotation of the reglist has no html tag
   private boolean missingLastHtmlTag() {
      // lastElement throws on an empty vector; parseReglist always adds at least one annotation.
      if (((HtmlSemAnnotation)annotationRelations.lastElement()).getHtmlNode() == null)
         return true;
      else
    return false;
   }

   /**
    * Not unique when the first html tag has the name of any later annotation's node; e.g. a
    * first <tr class=a> with a later <tr>. A single annotation always passes.
    */
   private boolean hasUniqueFirstHtmlTag() {
      HTMLNode firstHtmlNode = ((HtmlSemAnnotation)annotationRelations.firstElement()).getHtmlNode();
      int size = annotationRelations.size();
      for (int i=1; i<size; i++) {
         if (hasSameName(firstHtmlNode, ((HtmlSemAnnotation)annotationRelations.get(i)).getHtmlNode()))
            return false;
      }
      return true;
   }


   /**
    * Takes the document's nodes in, and applies the collected annotations to them.
    * Nothing is produced when the first html tag of the reglist is not unique.
    */
   private StringBuffer applyRegexp(Vector htmlNodes)
   {

      StringBuffer output     = new StringBuffer();
      StringBuffer htmlPart   = new StringBuffer();

      int annSize   = annotationRelations.size();
      int totalSize = htmlNodes.size();
      int i;
      int j = 0;
      int beginHtmlPartIndex = 0;
      int outputReady = 0;
      int matchIndex;

      HTMLNode            firstHtmlNode; // the first and only
      HTMLNode            currentNode;
      HtmlSemAnnotation   currentAnnotation;


      // With a non-unique first tag nothing is produced, and expandReglist writes only a newline
      // in place of the collected body.
      if (hasUniqueFirstHtmlTag()) {
         firstHtmlNode = ((HtmlSemAnnotation)annotationRelations.firstElement()).getHtmlNode();
      }
      else {
         Assert.myassert(!missingLastHtmlTag());
         return output;
      }


      // This branch handles a reglist ending with "..." or trailing semantic tags. Its last
      // annotation has no html node, and its before tags close each strain flushed while an
      // annotation is on.
      if (missingLastHtmlTag()) {
         // always at last element in reg list
         HtmlSemAnnotation lastHtmlTag = (HtmlSemAnnotation)annotationRelations.lastElement();

         // semantic tags closing every annotated strain
         Vector extraSemTagsAttachedToDocEnd = lastHtmlTag.getSemTagsBefore();
         Assert.myassert(lastHtmlTag.getHtmlNode() == null);
         Assert.myassert(lastHtmlTag.getSemTagsAfter().size()==0);

         boolean bAnnotationOn = false;

         i=0;
         // i walks the document nodes, and j the annotations. A strain is the run of nodes matched
         // against annotations 0..annSize-1. It is buffered in htmlPart and goes to output once
         // outputReady is 1.
         while (i<totalSize) {
            if (j==0) {
               // Remembers where the strain began, so it can be rewritten unannotated; unmatched
               // nodes still in the buffer belong to it.
               if (htmlPart.length() == 0) beginHtmlPartIndex = i;
               htmlPart = htmlPart.append("\n");
            }

            currentNode       = (HTMLNode)htmlNodes.get(i);
            currentAnnotation = (HtmlSemAnnotation)annotationRelations.get(j);

            // The last annotation never matches here, since hasSameName is false for a null node.
            // A strain therefore only completes when the first tag reappears at j == annSize-1, or
            // at the end of the nodes.
            matchIndex = containsInReglistAfterIndex( annotationRelations, currentNode, j);

            if (matchIndex == -1) {
               // Example with annotations [td, b, empty] and nodes td, b, td: at i=2, j=2, the
               // strain td, b is written, and node 2 is read again with j=0.
               if ( hasSameName(currentNode, firstHtmlNode) ) {
                  // the node starts a new strain, so it is handled again from the first annotation
                  i--;
                  if (j == annSize-1) {
                      outputReady=1;
                  } else {
                      // The strain stopped early. It is rebuilt from the raw nodes
                      // beginHtmlPartIndex..i, which after i-- excludes the node read again.
                      htmlPart=htmlPart.delete(0, htmlPart.length());

                      for (int k=beginHtmlPartIndex; k<=i; k++)
                         addNodeInBuffer( (HTMLNode)htmlNodes.get(k), htmlPart);

                      outputReady=1;
                      bAnnotationOn=false;
                  }
               } else {
                  // outputReady keeps its last value here. Inside a strain the node just joins it,
                  // with j unchanged by the j--/j++ pair; right after a flush it is written out on
                  // its own.
                  addNodeInBuffer(currentNode, htmlPart);
                  j--;
               }
            } else if (matchIndex == j)  { // match found at present position, ready to render
                      addAnnotationInBuffer(currentAnnotation, currentNode, htmlPart);
                      bAnnotationOn = true;
                   if ((j+1)>(annSize-1)) { // completed
                      outputReady=1;
                   } else outputReady=0;
            } else {
               // the match lies further on in the reglist: the strain is written unannotated
               htmlPart=htmlPart.delete(0, htmlPart.length());

               // Unlike the i-- case, k runs up to and including the current node.
               for (int k=beginHtmlPartIndex; k<=i; k++)
                  addNodeInBuffer( (HTMLNode)htmlNodes.get(k), htmlPart);

               outputReady=1;
    bAnnotationOn=false;
         }

            if (outputReady==0) {
               j++;
            }
            else {
               j=0;
               // An unannotated rewrite turns bAnnotationOn off, so no closing semantic tags
               // follow it.
               if (bAnnotationOn && extraSemTagsAttachedToDocEnd.size()>0) {
                  for (int k=0; k<extraSemTagsAttachedToDocEnd.size(); k++) {
                     addNodeInBuffer((HTMLNode)extraSemTagsAttachedToDocEnd.get(k), htmlPart);
                  }
               }
               output = output.append(htmlPart.toString()).append("\n");
               htmlPart=htmlPart.delete(0, htmlPart.length());
            }

            i++;
         }
         // Flushes what is left at the end of the nodes, closing with the semantic tags if an
         // annotation is still on.
         if (bAnnotationOn && extraSemTagsAttachedToDocEnd.size()>0) {
            for (int k=0; k<extraSemTagsAttachedToDocEnd.size(); k++) {
               addNodeInBuffer( (HTMLNode)extraSemTagsAttachedToDocEnd.get(k), htmlPart );
            }
         }
         output=output.append(htmlPart.toString()).append("\n");
      }
      else // the reglist ends with an html tag
      {
         i=0;
         // Same walk as above. Here the last annotation has an html node, so a strain completes
         // when it matches at j == annSize-1.
         while (i<totalSize) {

            if (j==0) {
                  if (htmlPart.length() == 0) beginHtmlPartIndex = i;
                  htmlPart = htmlPart.append("\n");
            }

            currentNode=(HTMLNode)htmlNodes.get(i);
            currentAnnotation=(HtmlSemAnnotation)annotationRelations.get(j);
            matchIndex = containsInReglistAfterIndex(annotationRelations, currentNode, j);

            if (matchIndex == -1) {
               if ( hasSameName(currentNode, firstHtmlNode) ) {
                  // the node starts a new strain, so it is handled again from the first annotation
                  i--;

                     if (j==annSize) {
                    outputReady=1;
                     } else {
                    htmlPart=htmlPart.delete(0, htmlPart.length());

                     for (int k=beginHtmlPartIndex; k<=i; k++)
                        addNodeInBuffer( (HTMLNode)htmlNodes.get(k), htmlPart);

                    outputReady=1;
                   }
               } else {
                  addNodeInBuffer(currentNode, htmlPart);
                  j--;
               }

            } else if (matchIndex == j)  { // match found at present position, ready to render
               addAnnotationInBuffer(currentAnnotation, currentNode, htmlPart);
               if ((j+1)>(annSize-1)) { // completed
                  outputReady=1;
               }
               else outputReady=0;
            } else  {
               // the match lies further on in the reglist: the strain is written unannotated
               htmlPart=htmlPart.delete(0, htmlPart.length());

               for (int k=beginHtmlPartIndex; k<=i; k++)
                  addNodeInBuffer( (HTMLNode)htmlNodes.get(k), htmlPart);
               outputReady=1;
            }
            if (outputReady==0) {
               j++;
            }
            else {
               j=0;
               output=output.append(htmlPart.toString()).append("\n");
               htmlPart=htmlPart.delete(0, htmlPart.length());
            }

            i++;
         }
      }
    return output;
   }


   /**
    * Returns the index of the first annotation, from startIndex on, whose
    * html node has the same name as htmlNode, or -1 if there is none.
    * The objects in vector are always of type HtmlSemAnnotation, see above
    */
   public int containsInReglistAfterIndex(Vector vectorPar, HTMLNode htmlNode, int startIndex) {
      // Annotations without an html node never match. The first candidate wins: with [td, td
      // class=a], a <td class=a> node returns 0.
      int size = vectorPar.size();

      for (int i=startIndex; i<size; i++) {
         if (hasSameName(htmlNode, ((HtmlSemAnnotation)vectorPar.get(i)).getHtmlNode())) {
            return i;
         }
      }
      return -1;
   }



   /** ***********************************************
    * Appends the markup of a single node to out.
    */
   private void addNodeInBuffer(HTMLNode node, StringBuffer out) {


         // No newline follows tags here, unlike in expandReglist. Remarks get no inner spaces but
         // a trailing newline.
         if (node instanceof HTMLTag) {
            out.append(new StringBuffer().append("<").append(((HTMLTag) node).getText()).append(">").toString());
         }
         else
            if (node instanceof HTMLEndTag) {
               out.append(new StringBuffer().append("</").append(((HTMLEndTag) node).getContents()).append(">").toString());
            }
           else if (node instanceof HTMLStringNode) {
              out.append(((HTMLStringNode)node).getText());
           }
           else if (node instanceof HTMLRemarkNode) {
              out.append(new StringBuffer().append("<!--").append(((HTMLRemarkNode)node).getText()).append("-->\n").toString());
           }
           else {
              out.append("Unknown type of HTML node!!!\n");
              System.exit(-1);
           }
   }


   private void addSemTagsInBuffer(Vector nodes, StringBuffer out) {
      int size=nodes.size();
      for (int i=0; i<size; i++) {
         addNodeInBuffer((HTMLNode)nodes.get(i), out);
      }
   }

   private void addAnnotationInBuffer(HtmlSemAnnotation ann, HTMLNode node, StringBuffer out) {
      Vector before = ann.getSemTagsBefore();
      Vector after  = ann.getSemTagsAfter();

      if (!before.isEmpty()) {
         addSemTagsInBuffer(before, out);
      }
      // A newline always precedes the annotated node, even when there are no before tags.
      out=out.append("\n");
      addNodeInBuffer(node, out);
      if (!after.isEmpty()) {
         addSemTagsInBuffer(after, out);
      }
   }



   /***  ***********************************
    * Appends regResult followed by the semantic tags.
    */
   private void appendSemanticTags(HTMLNode regResult, Vector semTags, StringBuffer out) {
      int size=semTags.size();

      addNodeInBuffer(regResult, out);
      for (int i=0; i<size; i++) {
         addNodeInBuffer((HTMLNode)semTags.get(i), out);
      }
   }


   /** ***********
    * Compares tag names (node1's name is node2's, maybe with attributes) or string texts;
    * "..." matches any non-blank text.
    */
   private boolean hasSameName(HTMLNode node1, HTMLNode node2) {
      // Not symmetric: node1's text must be node2's, ignoring case, or go on after a space. "td
      // class=a" matches "td", but not the other way round, and "tdx" does not match "td". Nodes
      // of different kinds, or a null node2, never match.
      boolean ret = false;

      if (node1 instanceof HTMLTag) {
         if (node2 instanceof HTMLTag) {
            String name1 = ((HTMLTag)node1).getText().toLowerCase(), name2 = ((HTMLTag)node2).getText().toLowerCase();
            ret = name1.startsWith(name2) && (name1.length() == name2.length() || Character.isWhitespace(name1.charAt(name2.length())));
         }
      }
      else if (node1 instanceof HTMLEndTag) {
         if (node2 instanceof HTMLEndTag) {
            ret = ((HTMLEndTag)node1).getContents().equalsIgnoreCase(((HTMLEndTag)node2).getContents());
         }
      }
      else if (node1 instanceof HTMLStringNode) {
         if (node2 instanceof HTMLStringNode) {
             String text1 = ((HTMLStringNode)node1).getText();
              String text2 = ((HTMLStringNode)node2).getText();
              // Blank text never matches, even against "..."; only the exact text "..." acts as a
              // wildcard.
              if (text1.trim().equals("") || text2.trim().equals("")) {
                 ret = false;
              }
              else if (text1.equals("...") || text2.equals("..."))
                 ret = true;
              else
                ret = (text1.toLowerCase()).equals(text2.toLowerCase());
         }
      }
      return ret;
   }


   /**
    * Contains a HMLNode and semantic tags before and after it.
    */
   public class HtmlSemAnnotation {

      /**
       * Inner class, so each instance belongs to a RegParser. Both tag vectors are never null, and
       * the getters return the live vectors.
       */
      private HTMLNode htmlTag;
      private Vector semTagsBefore;
      private Vector semTagsAfter;

      public HtmlSemAnnotation() {
         htmlTag         = null;
         semTagsBefore   = new Vector();
         semTagsAfter    = new Vector();
      }

      public HtmlSemAnnotation(HTMLNode htmlNode) {
         htmlTag         = htmlNode;
         semTagsBefore   = new Vector();
         semTagsAfter    = new Vector();
      }

      public void addSemanticTagBefore(HTMLNode tag) {
         semTagsBefore.addElement(tag);
      }

      public void setSemTagsBefore(Vector sem) {
         // Earlier before tags are replaced. The elements are copied, so the caller may clear sem
         // afterwards.
         semTagsBefore.clear();
         int size = sem.size();
         for (int i=0; i<size; i++) semTagsBefore.add((HTMLNode)sem.get(i));
      }

      public void addSemanticTagAfter(HTMLNode tag) {
         semTagsAfter.addElement(tag);
      }

      public void setHtmlNode(HTMLNode node) {
         htmlTag=node;
      }

      public HTMLNode getHtmlNode() {
         return htmlTag;
      }

      public Vector getSemTagsBefore() {
         return semTagsBefore;
      }

      public Vector getSemTagsAfter() {
         return semTagsAfter;
      }
  

      public void print() {
         if (htmlTag != null) {
            htmlTag.print();
         }
         else
            System.out.println("n/a ");

         for(int i=0; i<semTagsBefore.size();i++) {
            System.out.print("\tbefore: "); ((HTMLNode)semTagsBefore.get(i)).print();
         }

         for(int i=0; i<semTagsAfter.size();i++) {
            System.out.print("\tafter: "); ((HTMLNode)semTagsAfter.get(i)).print();
         }
      }
   }
}
