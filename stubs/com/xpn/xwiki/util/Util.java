// Stand-in for the wiki engine's utilities: URL encoding in UTF-8.
package com.xpn.xwiki.util;

import com.xpn.xwiki.XWikiContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Util {

  public static String encodeURI(String text, XWikiContext context) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

}
