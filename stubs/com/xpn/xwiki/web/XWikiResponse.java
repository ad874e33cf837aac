// Stand-in for the wiki engine's HTTP response type.
package com.xpn.xwiki.web;

import javax.servlet.http.HttpServletResponse;

public interface XWikiResponse extends HttpServletResponse {
}
