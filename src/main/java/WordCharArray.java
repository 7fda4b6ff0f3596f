/**
 * Holds the word characters of a string, plus indexArray mapping each one back to its offset in
 * the original. For "x y z", wordCharStr is "xyz" and indexArray is [0,2,4].
 */
public class WordCharArray {
  private String originalString;
  private char[] wordCharArray;
  private int[] indexArray;
  private String wordCharStr; // required for easy searching using the String mechanism
  public static int countNumWordChar(char[] a) {
    int count=0;
    for(char c:a) if(TextUtils.isWordChar(c)) count++;
    return count;
  }
  public WordCharArray(String src) {
    setString(src);
  }
  public static String condenseStrToWordChars(String s) {
    char[] chars = s.toCharArray();
    char[] ans = new char[countNumWordChar(chars)];
    int len = chars.length;
    int currAnsChar=0;
    for(int i=0;i < len; i++) if(TextUtils.isWordChar(chars[i])) ans[currAnsChar++] = chars[i];
    return new String(ans);
  }
  void setString(String src) {
    originalString = src;
    char[] chars = originalString.toCharArray();
    int len = chars.length;
    wordCharArray = new char[countNumWordChar(chars)];
    indexArray = new int[wordCharArray.length];
    int currArrayChar=0;
    // keep only the word chars, remembering where each came from in the original string
    for(int i=0;i < len; i++) if(TextUtils.isWordChar(chars[i])) { wordCharArray[currArrayChar] =chars[i]; indexArray[currArrayChar++] = i;}
    wordCharStr = new String(wordCharArray);
  }

  /**
   * NO_MATCH equals the -1 returned for null input, so callers cannot tell those cases apart.
   */
  public static int NO_MATCH = -1, MULTI_MATCH=-2;
  /**
   * look for the lastMatchEndingWithTheseWords
   * @param lastMatchEndingWithTheseWords
   * @return the offset in the original string, or NO_MATCH / MULTI_MATCH
   */
  public int getIndexOfAfterCondensing(String lastMatchEndingWithTheseWords) {
    return getIndexOf(condenseStrToWordChars(lastMatchEndingWithTheseWords));
  }
  public int endsWithIndexAfterCondensing(String lastMatchEndingWithTheseWords) {
    return endsWithIndex(condenseStrToWordChars(lastMatchEndingWithTheseWords));
  }
 public int endsWithIndex(String lastMatchEndingWithTheseWords) {
   TextUtils.writeFile("condensedWordCharSubString", lastMatchEndingWithTheseWords);
   TextUtils.writeFile("wordCharStr", wordCharStr);
   if(lastMatchEndingWithTheseWords == null) return -1;
   if(lastMatchEndingWithTheseWords.equals(wordCharStr))  {
     Utils.debugPrint("Starting from the start of the document");
     return 0;

   }
   // An empty query maps to the last index of the original, which is -1 if the original is empty.
   if(lastMatchEndingWithTheseWords.length() == 0) return originalString.length()-1; //not found? then go to the last
   // find the string
   if(wordCharStr.endsWith(lastMatchEndingWithTheseWords)) {
     // This is the start of the matching suffix in the condensed string. For "x y z" and suffix
     // "yz", strStart is 1, and the result is indexArray[1] = 2.
     int strStart = wordCharStr.length() - lastMatchEndingWithTheseWords.length();
     return indexArray[strStart];
   }
   else {
     return -1;

   }
 }


  public int getIndexOf(String lastMatchEndingWithTheseWords) {
    // find the last offset

    if(lastMatchEndingWithTheseWords == null) return -1;
    if(lastMatchEndingWithTheseWords.length() == 0) return originalString.length()-1; //not found? then go to the last
    // find the string
    int index = wordCharStr.lastIndexOf(lastMatchEndingWithTheseWords);
    if(index == -1) return NO_MATCH; //not found
    else if(wordCharStr.lastIndexOf(lastMatchEndingWithTheseWords, index-1) != -1) { // we have a double match
      Utils.errorPrint("Double match!! for\n||" + lastMatchEndingWithTheseWords + "||");
      return MULTI_MATCH;
    }
    else return indexArray[index];
  }
}
