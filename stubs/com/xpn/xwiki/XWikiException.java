// Stand-in for the wiki engine's checked exception.
package com.xpn.xwiki;

public class XWikiException extends Exception {

  public XWikiException(String message, Throwable cause) {
    super(message, cause);
  }

}
