/*
 * Renders a JasperReports Server report as PDF for XWiki scripts, registered as a script service.
 * The response-based report sets PDF headers on the current XWiki response and hands its output
 * stream to the stream-based report. That method opens a session through getJasperSession, which
 * builds a REST client from the properties that getJasperConfig loads. It then runs the report,
 * copies the result into the stream and logs out.
 */
package com.evvavo.jasper;

import com.evvavo.model.context.ModelContext;
import com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting.ReportOutputFormat;
import com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting.ReportingService;
import com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting.ReportsAdapter;
import com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting.RunReportAdapter;
import com.jaspersoft.jasperserver.jaxrs.client.core.JasperserverRestClient;
import com.jaspersoft.jasperserver.jaxrs.client.core.RestClientConfiguration;
import com.jaspersoft.jasperserver.jaxrs.client.core.Session;
import com.xpn.xwiki.XWikiConfig;
import com.xpn.xwiki.XWikiException;
import com.xpn.xwiki.util.Util;
import com.xpn.xwiki.web.XWikiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xwiki.component.annotation.Component;
import org.xwiki.component.annotation.Requirement;
import org.xwiki.script.service.ScriptService;

@Component(JasperService.COMPONENT_NAME)
public class JasperService implements ScriptService {

  public static final String COMPONENT_NAME = "jasper";
  /**
   * Resolved through the wiki's getResourceAsStream in getJasperConfig, so it names a
   * web-application resource rather than a filesystem path.
   */
  private static final String JASPER_PROPERTIES_FILE = "/WEB-INF/jasperserver.properties";
  private static final Logger LOGGER = LoggerFactory.getLogger(JasperService.class);

  /**
   * Injected; supplies both the XWiki context and the current response used below.
   */
  @Requirement
  private ModelContext context;

  /**
   * Appends each context key followed by a break tag, so keys a and b give "SUCCESS! :-)<br />a<br
   * />b<br />".
   */
  public String test() {
    String ret = "";
    for(Object prop : context.getXWikiContext().keySet()) {
      ret += prop + "<br />";
    }
    return "SUCCESS! :-)<br />" + ret;
  }

  public void report(String reportUri, String username, String password) 
      throws XWikiException, IOException {
    XWikiResponse response = context.getResponse().get();
    // Headers must be set before getOutputStream is used to write the body.
    response.setContentType("application/pdf");
    response.setCharacterEncoding("");
    // inline lets the browser display the PDF instead of downloading it.
    response.addHeader("Content-disposition", "inline; filename=\"" + Util.encodeURI(
        "report.pdf", context.getXWikiContext()) + "\"");
    response.setDateHeader("Last-Modified", new Date().getTime());
    report(response.getOutputStream(), reportUri, username, password);
  }

  /**
   * Writes into out without closing it, so the caller owns the stream.
   */
  public void report(OutputStream out, String reportUri, String username, String password)
        throws XWikiException, IOException {
    Session jasperSession = null;
    try {
      jasperSession = getJasperSession(username, password);
      ReportingService reportingService = jasperSession.reportingService();
      ReportsAdapter report = reportingService.report(reportUri); 
      RunReportAdapter runReport = report.prepareForRun(ReportOutputFormat.PDF);
      // TODO add parameter for given jasper report
      runReport.parameter("hours",
          new String[] {
              new BigDecimal(8.25d).setScale(2, RoundingMode.HALF_UP).toPlainString()
          }
      );
      runReport.parameter("total",
          new String[] {
              new BigDecimal(32.9327492d).setScale(2, RoundingMode.HALF_UP).toPlainString()
          }
      );
      IOUtils.copy(runReport.run().getEntity(), out);
    } finally {
      if (jasperSession != null) {
        jasperSession.logout();
      }
    }
  }
  
  Session getJasperSession(String username, String password) throws IOException, XWikiException {
    // A new client and configuration are built on every call; nothing is cached between reports.
    JasperserverRestClient jasperClient = new JasperserverRestClient(getJasperConfig());
    // TODO: check for exceptions
    return jasperClient.authenticate(username, password);
  }

  RestClientConfiguration getJasperConfig() throws IOException, XWikiException {
    // TODO: check if file exists
    try (InputStream inputStream = context.getXWikiContext().getWiki().getResourceAsStream(
        JASPER_PROPERTIES_FILE)) {
      // The try-with-resources closes the stream once the configuration has been loaded from it.
      Properties prop = new XWikiConfig(inputStream);
      return RestClientConfiguration.loadConfiguration(prop);
    }
  }

}
