// Stand-in for the report server: logs in one user and renders each report as a one-page PDF.
package standin;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportServer extends HttpServlet {

  private static final Logger LOGGER = LoggerFactory.getLogger(ReportServer.class);
  /**
   * Only .pdf report paths match, so any other format gets 404, unlike the real report server,
   * which renders other formats too.
   */
  private static final Pattern REPORT = Pattern.compile("/rest_v2/reports(/.+)\\.pdf");

  private final String user;
  private final String password;

  public ReportServer(String user, String password) {
    this.user = user;
    this.password = password;
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    String name = req.getParameter("j_username");
    if (user.equals(name) && password.equals(req.getParameter("j_password"))) {
      LOGGER.info("login {}", name);
      req.getSession();
    } else {
      resp.sendError(401);
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    HttpSession session = req.getSession(false);
    Matcher report = REPORT.matcher(String.valueOf(req.getPathInfo()));
    if ("/logout".equals(req.getPathInfo())) {
      LOGGER.info("logout");
      if (session != null) {
        session.invalidate();
      }
    } else if (session == null || !report.matches()) {
      resp.sendError(session == null ? 401 : 404);
    } else {
      String line = "Report " + report.group(1) + " " + req.getQueryString();
      LOGGER.info(line);
      resp.setContentType("application/pdf");
      try (var pdf = new PDDocument()) {
        var page = new PDPage();
        pdf.addPage(page);
        try (var text = new PDPageContentStream(pdf, page)) {
          text.beginText();
          text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
          text.newLineAtOffset(50, 740);
          text.showText(line);
          text.endText();
        }
        pdf.save(resp.getOutputStream());
      }
    }
  }

}
