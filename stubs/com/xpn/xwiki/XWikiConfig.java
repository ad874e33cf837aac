// Stand-in for the wiki engine's configuration: properties loaded from a stream.
package com.xpn.xwiki;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class XWikiConfig extends Properties {

  public XWikiConfig(InputStream is) throws XWikiException {
    try {
      load(is);
    } catch (IOException exc) {
      throw new XWikiException("Failed reading the configuration", exc);
    }
  }

}
