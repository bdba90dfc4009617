/*
 * Turns a '|' separated ChartData string into a 3D pie chart, either shown inside the applet or
 * written as a PNG to a servlet response. init and returnChart both split the string into aParams
 * and then call createDataset. createDataset fills the label, colour and value arrays and the
 * animation and opacity settings that createChart reads afterwards, so the two must run in that
 * order. Any failure is recorded in errMsg and drawn by paint instead of a chart. When animation
 * is requested, a Rotator turns the pie by changing its start angle.
 */
package za.co.dalmeza.ies.imaging.charting;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * PieChartApplet
 * <P>
 * Provides a bare bones Pie chart embedded in the Applet renderer
 * </P>
 */
public class PieChartApplet extends Applet 
{
  private static final long serialVersionUID = 1L;
  private static final int MAX_SIZE = 4096; // largest width or height of a returned image
  /**
   * Tokens of ChartData in order: title, slice count n, then n label/colour/value triples, then
   * the optional animation flag and opacity.
   */
  private Vector aParams = new Vector();
  private int numValues;
  private String[] valueLabel;
  private String[] valueColor;
  private String[] valueValue;
  ChartPanel chartPanel;
  public Vector errMsg = new Vector();
  private boolean ani = false;
  private double opa = 1.0;

  /**
   * Example: "Sales|2|A|red|10|B|blue|30|true|0.5" gives slices A=10 and B=30, animation on and
   * opacity 0.5. Too few tokens, or a non-numeric count or value, throws; the catch turns that
   * into a message and a null result.
   */
  private PieDataset createDataset()
  {
  	try
  	{
	    int dIdx = 2; 
	    
	    numValues = Integer.parseInt((String)aParams.get(1));
	  
	    valueLabel = new String[numValues];
	    valueColor = new String[numValues];
	    valueValue = new String[numValues];
	    
      int i = 0;
	    for (i=0;i < numValues; i++)
	    {
	      valueLabel[i] = (String)aParams.get(dIdx++);
	      valueColor[i] = (String)aParams.get(dIdx++);
	      valueValue[i] = (String)aParams.get(dIdx++);
	    }
      
      // optional trailing parameters: animation flag and foreground opacity
      try {
          if (aParams.size() > dIdx)
          {
            // Only the exact lower-case token true enables animation; an unparsable opacity leaves
            // the default 1.0 but keeps a flag already read.
            ani = ((String)aParams.get(dIdx++)).equals("true");
          }
          if (aParams.size() > dIdx)
          {
            opa = Double.parseDouble(((String)aParams.get(dIdx++)));
          }
      } catch (Exception e) {}
	    
	    DefaultPieDataset dataset = new DefaultPieDataset();  
      
      for (i=0;i < numValues; i++)
	    {
        dataset.setValue(valueLabel[i], Double.parseDouble(valueValue[i]));
	    }
      	  
	    return dataset;
  	}
  	catch (Exception e)
  	{
  		errMsg.add(e.getMessage());
  		System.err.print(e.getMessage());
  		return null;
  	}
  }  

  private JFreeChart createChart(PieDataset dataset)
  {
    try
    {       
      // Legend, tooltips and URLs are all turned off; slices are coloured by label, so two equal
      // labels share one key and the later colour applies.
      JFreeChart chart = ChartFactory.createPieChart3D((String)aParams.get(0),
                                          dataset, false, false, false);    
      PiePlot3D pieplot3d = (PiePlot3D)chart.getPlot();
      pieplot3d.setForegroundAlpha((float)opa);
      for (int i=0;i < numValues; i++)
      {
        pieplot3d.setSectionPaint(valueLabel[i], getColor(valueColor[i]));
      }
      chart.setBackgroundPaint(Color.white);
      return chart;
    }
    catch (Exception e)
  	{
  		errMsg.add(e.getMessage());
  		System.err.print(e.getMessage());
  		return null;
  	}
  }

  /**
   * Case-insensitive match on twelve AWT colour names; any other name yields black.
   */
  public Color getColor(String cname)
    {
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
  
  public void init ()
  {
    String appData = this.getParameter("ChartData");
    
    if (appData != null)
    {
      // StringTokenizer skips empty fields, so two adjacent '|' shift every later token by one
      // position.
      StringTokenizer adt = new StringTokenizer(appData, "|");
      while (adt.hasMoreTokens())
      {
        String cdv = adt.nextToken();
        aParams.add(cdv);
      }
    }

    PieDataset dataset = createDataset();
    if(dataset != null)
		{
		  JFreeChart chart = createChart(dataset);   
		  if (ani && chart != null)
		  {
		    Rotator rotator = new Rotator((PiePlot3D)chart.getPlot());
		    rotator.start();
		  }
		  if (chart != null)
		  {
        chartPanel = new ChartPanel(chart, false);
		    // Leaves a 5 pixel margin inside the applet's current width and height.
		    chartPanel.setPreferredSize(new Dimension(this.getWidth()-5, this.getHeight()-5));        
		    this.add(chartPanel);
		  }
    } 
  }
  
  public void returnChart(HttpServletRequest req, HttpServletResponse resp)
  {
    String appData = req.getParameter("ChartData");
    // Width and height must be integers; a value over MAX_SIZE returns without writing anything to
    // the response.
    int width = Integer.parseInt(req.getParameter("width"));
    int height = Integer.parseInt(req.getParameter("height"));
    if (width > MAX_SIZE || height > MAX_SIZE) return;

    if (appData != null)
    {
      StringTokenizer adt = new StringTokenizer(appData, "|");
      while (adt.hasMoreTokens())
      {
        String cdv = adt.nextToken();
        aParams.add(cdv);
      }
    }

    PieDataset dataset = createDataset();
    if(dataset != null)
		{
		  JFreeChart chart = createChart(dataset);   
		  Rotator rotator = null;
		  if (ani && chart != null)
		  {
		    rotator = new Rotator((PiePlot3D)chart.getPlot());
		    rotator.start();
		  }
		  if (chart != null)
		  {
        try
        {
          // Writes the chart as a PNG of the requested size; any write failure is ignored.
          ChartUtilities.writeChartAsPNG(resp.getOutputStream(), 
                                         chart, width, height);
        }
        catch (Exception e) {}
		  }
		  // The rotator runs only while the image is written, because a PNG captures a single
		  // angle.
		  if (rotator != null) rotator.stop();
    } 
  }
  
  public void start() {}

  public void stop() {}

  public void destroy() {}
  
  /**
   * Error messages are drawn on a diagonal, the first at (20, 20), the next at (30, 30) and so on,
   * before the chart panel paints on the same graphics.
   */
  public void paint(Graphics g) 
  {
  	if (errMsg.size() > 0)
  	{
  		for (int i = 0; i < errMsg.size(); i++)
			{
			  g.drawString((String)errMsg.get(i), 10 * (i+2), 10 * (i+2));
			}
  	}
	  if (chartPanel != null)
	  {
	    chartPanel.paint(g);
	  }
  }
}
