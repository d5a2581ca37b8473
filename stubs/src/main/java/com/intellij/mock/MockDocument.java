// Stand-in for the IDE test framework's mock document (host code, not fetched): a text with line queries.
package com.intellij.mock;

public class MockDocument {
  private StringBuilder myText = new StringBuilder();
  private long myModStamp = 0;

  public String getText() { return myText.toString(); }

  public int getTextLength() { return myText.length(); }

  /** Replaces the whole text; the stamp becomes the modification stamp. */
  public void replaceText(CharSequence chars, long newModificationStamp) {
    myText = new StringBuilder(chars);
    myModStamp = newModificationStamp;
  }

  public long getModificationStamp() { return myModStamp; }

  public int getLineCount() {
    int count = 1;
    for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') count++;
    return count;
  }

  public int getLineStartOffset(int line) {
    int offset = 0;
    for (int l = 0; l < line; l++) offset = myText.indexOf("\n", offset) + 1;
    return offset;
  }

  public int getLineEndOffset(int line) {
    int end = myText.indexOf("\n", getLineStartOffset(line));
    return end < 0 ? myText.length() : end;
  }

  public int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < myText.length(); i++) if (myText.charAt(i) == '\n') line++;
    return line;
  }
}
