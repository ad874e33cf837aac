// Stand-in for the wiki host: serves the "jasper" script service on a page, beside ReportServer.
package standin;

import com.evvavo.jasper.JasperService;
import com.xpn.xwiki.XWiki;
import com.xpn.xwiki.XWikiContext;
import com.xpn.xwiki.web.XWikiServletResponse;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.xwiki.component.embed.EmbeddableComponentManager;
import org.xwiki.context.Execution;
import org.xwiki.context.ExecutionContext;
import org.xwiki.script.service.ScriptServiceManager;

public class WikiHost extends HttpServlet {

  private final EmbeddableComponentManager components = new EmbeddableComponentManager();
  private final XWiki wiki;

  private WikiHost(String webappFolder) {
    components.initialize(WikiHost.class.getClassLoader());
    wiki = new XWiki(new File(webappFolder));
  }

  public static Server start(int port, String webappFolder, String user, String password)
      throws Exception {
    ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
    handler.addServlet(new ServletHolder(new ReportServer(user, password)), "/jasperserver/*");
    handler.addServlet(new ServletHolder(new WikiHost(webappFolder)), "/jasper");
    Server server = new Server(port);
    server.setHandler(handler);
    server.start();
    return server;
  }

  // Calls the service as a page's $services.jasper does, inside a new execution context.
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
    // Only the wiki and the response are put in this context; the real engine's per-request
    // context also carries the request, the user, the current document and more.
    XWikiContext context = new XWikiContext();
    context.setWiki(wiki);
    context.setResponse(new XWikiServletResponse(resp));
    ExecutionContext executionContext = new ExecutionContext();
    executionContext.setProperty(XWikiContext.EXECUTIONCONTEXT_KEY, context);
    try {
      Execution execution = components.getInstance(Execution.class);
      execution.setContext(executionContext);
      try {
        JasperService jasper = (JasperService) components
            .<ScriptServiceManager>getInstance(ScriptServiceManager.class).get("jasper");
        String report = req.getParameter("report");
        if (report != null) {
          jasper.report(report, req.getParameter("user"), req.getParameter("password"));
        } else {
          resp.setContentType("text/html");
          resp.getWriter().write(jasper.test());
        }
      } finally {
        execution.removeContext();
      }
    } catch (Exception exc) {
      throw new ServletException(exc);
    }
  }

  public static void main(String[] args) throws Exception {
    start(8080, "src/main/webapp", args[0], args[1]).join();
  }

}
