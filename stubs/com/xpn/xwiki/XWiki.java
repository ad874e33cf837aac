// Stand-in for the wiki engine: resources are read from a web app folder.
package com.xpn.xwiki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public record XWiki(File webapp) {

  public InputStream getResourceAsStream(String path) {
    try {
      return new FileInputStream(new File(webapp, path));
    } catch (FileNotFoundException exc) {
      return null;
    }
  }

}
