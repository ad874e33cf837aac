// Stand-in for the wiki engine's context: a table of the request's context values.
package com.xpn.xwiki;

import com.xpn.xwiki.web.XWikiResponse;

import java.util.Hashtable;

public class XWikiContext extends Hashtable<Object, Object> {

  public static final String EXECUTIONCONTEXT_KEY = "xwikicontext";

  public XWiki getWiki() {
    return (XWiki) get("wiki");
  }

  public void setWiki(XWiki wiki) {
    put("wiki", wiki);
  }

  public XWikiResponse getResponse() {
    return (XWikiResponse) get("response");
  }

  public void setResponse(XWikiResponse response) {
    put("response", response);
  }

}
