// Stand-in for the wiki engine's wrapper of the servlet container's response.
package com.xpn.xwiki.web;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class XWikiServletResponse extends HttpServletResponseWrapper implements XWikiResponse {

  public XWikiServletResponse(HttpServletResponse response) {
    super(response);
  }

}
