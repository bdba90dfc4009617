/*
 * Serves chart images over HTTP. GET and POST both read the service parameter, match it
 * case-insensitively to a chart type, set a PNG content type and pass the request and response to
 * that chart class. Unknown services get an HTML page whose text block is empty, and every
 * exception is swallowed without a response.
 */
package za.co.dalmeza.ies.imaging;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.dalmeza.ies.imaging.charting.BarChartApplet;
import za.co.dalmeza.ies.imaging.charting.CatLineChartApplet;
import za.co.dalmeza.ies.imaging.charting.PieChartApplet;

@WebServlet(name = "dataservice", urlPatterns = { "/chart" })
@MultipartConfig
public class ChartingServlet extends HttpServlet {

	static Logger log = LogManager.getLogger(ChartingServlet.class);

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			String service = req.getParameter("service");

			// With no parameters, or no service parameter, the method returns without writing
			// anything.
			if(!req.getParameterNames().hasMoreElements()) {
				return;
			}

			if (service == null) {
				return;
			}

			String data = "";
			// toLowerCase makes the match case-insensitive, so service=BarChart also selects the
			// bar chart.
			if (service.toLowerCase().equals("barchart")) {
				resp.setContentType("image/png");
				(new BarChartApplet()).returnChart(req, resp);
			} else if (service.toLowerCase().equals("catlinechart")) {
				resp.setContentType("image/png");
				(new CatLineChartApplet()).returnChart(req, resp);
			} else if (service.toLowerCase().equals("piechart")) {
				resp.setContentType("image/png");
				(new PieChartApplet()).returnChart(req, resp);
			} else {
				// data is still empty here, so the reply is a page with an empty text block.
				replyText(data, resp);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			String service = req.getParameter("service");

			// Same checks and dispatch as doGet, with both early returns folded into one
			// condition.
			if(!req.getParameterNames().hasMoreElements() || (service == null)) {
				return;
			}

			String data = "";
			if (service.toLowerCase().equals("barchart")) {
				resp.setContentType("image/png");
				(new BarChartApplet()).returnChart(req, resp);
			} else if (service.toLowerCase().equals("catlinechart")) {
				resp.setContentType("image/png");
				(new CatLineChartApplet()).returnChart(req, resp);
			} else if (service.toLowerCase().equals("piechart")) {
				resp.setContentType("image/png");
				(new PieChartApplet()).returnChart(req, resp);
			} else {
				replyText(data, resp);
			}

		} catch (Exception e) {
		}
	}

	private void replyText(String what, HttpServletResponse resp) {
		try {
			resp.setContentType("text/html");
			PrintWriter out = resp.getWriter();

			out.write("<html>\n");
			out.write("   <head>\n");
			out.write("   </head>\n");
			out.write("   <body style=\"font-family:tahoma;font-size:14px;font-weight:bold;color:navy\">\n");
			// xmp shows its content as literal text, so markup characters in what are not
			// interpreted by the browser.
			out.write("      <xmp>\n");
			out.write("      " + what+"\n");
			out.write("      </xmp>\n");
			out.write("   </body>\n");
			out.write("</html>\n");
			out.close();
		} catch (IOException e) {
			returnError(e);
		}
	}

	private static void returnError(Exception e) {
		// Only the exception message is logged, not the stack trace.
		log.error("[IESImagingProcessor] ERROR: Unable to return data to client. Message = " + e.getMessage());
	}

}
