/*
 * Reads the wiki request context that the component Execution holds for the current execution,
 * under XWikiContext.EXECUTIONCONTEXT_KEY, and exposes that context's response as an Optional.
 */
package com.evvavo.model.context;

import com.xpn.xwiki.XWikiContext;
import com.xpn.xwiki.web.XWikiResponse;

import java.util.Optional;

import org.xwiki.component.annotation.Component;
import org.xwiki.component.annotation.Requirement;
import org.xwiki.context.Execution;

@Component
public class DefaultModelContext implements ModelContext {

  @Requirement
  private Execution execution;

  @Override
  public XWikiContext getXWikiContext() {
    // Relies on an execution context having been set on Execution beforehand, as WikiHost does
    // around each request. The cast assumes the property holds an XWikiContext.
    return (XWikiContext) execution.getContext().getProperty(XWikiContext.EXECUTIONCONTEXT_KEY);
  }

  @Override
  public Optional<XWikiResponse> getResponse() {
    // Gives an empty Optional when the wiki context holds no response.
    return Optional.ofNullable(getXWikiContext().getResponse());
  }

}
