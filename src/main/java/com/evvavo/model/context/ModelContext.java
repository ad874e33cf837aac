/*
 * Component role through which code reaches the current request's wiki context and, when there is
 * one, its HTTP response.
 */
package com.evvavo.model.context;

import com.xpn.xwiki.XWikiContext;
import com.xpn.xwiki.web.XWikiResponse;

import java.util.Optional;

import org.xwiki.component.annotation.ComponentRole;

@ComponentRole
public interface ModelContext {

  XWikiContext getXWikiContext();

  Optional<XWikiResponse> getResponse();

}
