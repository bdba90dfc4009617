package za.co.dalmeza.ies.imaging.charting;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Applet that draws a category line chart from one "|"-separated ChartData string. returnChart
 * renders the same chart as a PNG into a servlet response.
 */
public class CatLineChartApplet extends Applet {

	private static final long serialVersionUID = 1L;
	private static final int MAX_SIZE = 4096; // largest width or height of a returned image
	private Vector params = new Vector();
	private int numSeries;
	private int numValues;    
	private String seriesLabel[];
	private String seriesColor[][];
	private String valueLabel[];
	ChartPanel chartPanel;
	public Vector errMsg = new Vector();

	/**
	 * Reads tokens by fixed position. 0-2 are the titles, 3 is the series count and 4 is the value
	 * count. Then come a label and colour per series, then the value labels, then the values. With
	 * 2 series and 3 values, tokens 5-8 are series pairs, 9-11 are value labels and 12-17 are
	 * values, so 18 tokens are needed.
	 */
	private CategoryDataset createDataset() {
		try {
			numSeries = Integer.parseInt((String)params.get(3));
			numValues = Integer.parseInt((String)params.get(4));

			int dataIndex = 5;
			seriesLabel = new String[numSeries];
			seriesColor = new String[numSeries][2];
			valueLabel = new String[numValues];

			for (int i=0;i<numSeries;i++) {
				seriesLabel[i] = (String)params.get(dataIndex++);
				seriesColor[i][0] = (String)params.get(dataIndex++);					
				// The second colour is always black and is the end colour of each series
				// GradientPaint.
				seriesColor[i][1] = "black";
			}

			for (int i=0;i<numValues;i++) {
				valueLabel[i] = (String)params.get(dataIndex++);
			}

			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int i=0;i<numSeries;i++) {
				for (int j=0;j<numValues;j++) {
					// Values are consumed series by series: all values of series 0 come first,
					// then all values of series 1.
					dataset.addValue(Float.parseFloat((String)params.get(dataIndex++)), seriesLabel[i], valueLabel[j]);
				}
			}
			return dataset;
		} catch (Exception ex) {
			// Any missing token or unparsable number is recorded for paint to show, and null stops
			// the chart from being built.
			errMsg.add(ex.getMessage());
			System.err.print(ex.getMessage());
			return null;
		}
	}

	/**
	 * Must run after createDataset, because it reads numSeries and seriesColor filled there.
	 */
	private JFreeChart createChart(CategoryDataset dataset) {
		try {
			// create the chart...
			JFreeChart chart = ChartFactory.createLineChart(
					(String)params.get(0),       // chart title
					(String)params.get(1),       // domain axis label
					(String)params.get(2),       // range axis label
					dataset,                      // data
					PlotOrientation.VERTICAL,     // orientation
					true,                         // include legend
					true,                         // tooltips
					false                         // urls
			);            

			// NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
			chart.setBackgroundPaint(Color.white);

			// get a reference to the plot for further customisation...
			CategoryPlot plot = chart.getCategoryPlot();

			plot.setBackgroundPaint(Color.lightGray);

			plot.setDomainGridlinePaint(Color.white);
			plot.setDomainGridlinesVisible(true);
			plot.setRangeGridlinePaint(Color.white);

			// change the auto tick unit selection to integer units only...
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

			LineAndShapeRenderer renderer = (LineAndShapeRenderer)plot.getRenderer();
			// Each point is drawn as an outlined shape filled white on top of the series line.
			renderer.setShapesVisible(true);
			renderer.setDrawOutlines(true);
			renderer.setUseFillPaint(true);
			renderer.setFillPaint(Color.white);

			// Series index i matches the order in which series were added to the dataset.
			for (int i=0;i<numSeries;i++) {
				renderer.setSeriesPaint(i, new GradientPaint(0.0f, 0.0f, getColor(seriesColor[i][0]),
						0.0f, 0.0f, getColor(seriesColor[i][1])));
			}

			//set category labels rotated
			CategoryAxis domainAxis = plot.getDomainAxis();
			// Category labels are rotated by PI / 6, which is 30 degrees.
			domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));

			return chart;            
		} catch (Exception ex) {
			errMsg.add(ex.getMessage());
			System.err.print(ex.getMessage());
			return null;
		}
	}


	/**
	 * Matches case-insensitively against a fixed set of names. Any other name gives black.
	 */
	public Color getColor(String cname) {
		cname = cname.toLowerCase();
		if (cname.equals("red")) return Color.red;
		if (cname.equals("blue")) return Color.blue;
		if (cname.equals("green")) return Color.green;
		if (cname.equals("yellow")) return Color.yellow;
		if (cname.equals("gray")) return Color.gray;
		if (cname.equals("white")) return Color.white;
		if (cname.equals("orange")) return Color.orange;
		if (cname.equals("cyan")) return Color.cyan;
		if (cname.equals("darkgray")) return Color.darkGray;
		if (cname.equals("lightgray")) return Color.lightGray;
		if (cname.equals("magenta")) return Color.magenta;
		if (cname.equals("pink")) return Color.pink;

		return Color.black;
	}

	public void init() {      
		String appData = getParameter("ChartData");

		// Tokenize the application data to a vector list...
		if (appData!=null) {
			// StringTokenizer skips empty fields, so "a||b" yields two tokens and every later
			// position shifts.
			StringTokenizer st = new StringTokenizer(appData, "|");
			while (st.hasMoreTokens()) {                                       
				String token = st.nextToken();                                       
				params.add(token);
			}
		}

		// We then produce the data model for the charting component...
		CategoryDataset dataset = createDataset();       

		// Now build the chart...
		if (dataset!=null) {
			JFreeChart chart = createChart(dataset);

			if (chart!=null) {
				// And set it to display in an applet component
				chartPanel = new ChartPanel(chart, false);

				// Now attach the chart component to the applet
				chartPanel.setPreferredSize(new Dimension(this.getWidth()-5, this.getHeight()-5));
				this.add(chartPanel);
			}
		}
	}        

	/**
	 * A missing or non-numeric width or height throws NumberFormatException out of this method.
	 */
	public void returnChart(HttpServletRequest req, HttpServletResponse resp) {      
		// Get the chart data and image size from the request...                  
		String appData = req.getParameter("ChartData");
		int width = Integer.parseInt(req.getParameter("width"));
		int height = Integer.parseInt(req.getParameter("height"));
		// 4096 is accepted and 4097 is rejected. On rejection the response is left without an
		// image.
		if (width > MAX_SIZE || height > MAX_SIZE) return;

		// Tokenize the web data to a vector list...
		if (appData!=null) {
			StringTokenizer st = new StringTokenizer(appData, "|");
			while (st.hasMoreTokens()) {                                       
				String token = st.nextToken();                                       
				params.add(token);  
			}
		}

		// We then produce the data model for the charting component...
		CategoryDataset dataset = createDataset();       

		// Now build the chart...
		if (dataset!=null) {
			JFreeChart chart = createChart(dataset);

			if (chart!=null) {
				// And write it to the response as a PNG image
				try {
					// Write failures are discarded, so the caller gets no error.
					ChartUtilities.writeChartAsPNG(resp.getOutputStream(),
							chart,
							width, 
							height);
				} catch (Exception e) {}
			}
		}
	}        

	public void start() {}
	public void stop() {}
	public void destroy() {}

	/**
	 * Error messages are drawn stepping diagonally: message 0 at (20,20), message 1 at (30,30).
	 */
	public void paint(Graphics g) {
		if (errMsg.size()>0) {
			for (int i=0;i<errMsg.size();i++)
				g.drawString(errMsg.get(i).toString(), 10*(i+2), 10*(i+2));
		}

		if (chartPanel!=null)
			chartPanel.paint(g);        
	}        
}
