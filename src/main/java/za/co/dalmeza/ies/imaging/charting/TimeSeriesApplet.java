/*
 * Turns a '|' separated ChartData string into a line chart with one line per series, shown inside
 * the applet. init splits the string into aParams. createDataset reads the counts, labels and
 * values from it and fills the series fields, and createChart then reads those fields for
 * colouring, so the order matters. Failures are caught in either step, recorded in errMsg, and
 * drawn by paint in place of the chart.
 */
package za.co.dalmeza.ies.imaging.charting;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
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
 * TimeSeriesApplet
 * <P>
 * Provides a bare bones "broken line" graph embedded in the Applet renderer
 * </P>
 */

public class TimeSeriesApplet extends Applet
{
  private static final long serialVersionUID = 1L;
  /**
   * Tokens in order: title, category axis label, value axis label, series count S, value count V,
   * S label/colour/colour triples, V category labels, then S times V values grouped by series.
   */
  private Vector aParams = new Vector();
  private int numSeries;
  private int numValues;
  private String[] seriesLabel;
  private String[][] seriesColor;
  private String[] valueLabel;
  public Vector errMsg = new Vector();
  ChartPanel chartPanel;

  private CategoryDataset createDataset()
  {
  	try
  	{
	    // Example: "T|X|Y|2|3|a|red|blue|b|green|gray|Jan|Feb|Mar|1|2|3|4|5|6" puts the values at
	    // index 5+2*3+3=14 onward, giving series a the values 1,2,3 and series b the values 4,5,6
	    // for Jan, Feb and Mar.
	    int dIdx = 5; 
	    
	    numSeries = Integer.parseInt((String)aParams.get(3));
	    numValues = Integer.parseInt((String)aParams.get(4));
	    
	    seriesLabel = new String[numSeries];
	    seriesColor = new String[numSeries][2];
	    valueLabel = new String[numValues];
	    
	    int i = 0;
	    for (i=0;i < numSeries; i++)
	    {
	      seriesLabel[i] = (String)aParams.get(dIdx++);
	      seriesColor[i][0] = (String)aParams.get(dIdx++);
	      seriesColor[i][1] = (String)aParams.get(dIdx++);
	    }
	    for (i=0;i < numValues; i++)
	    {
	      valueLabel[i] = (String)aParams.get(dIdx++);
	    }
      
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();  
      
      for (i=0;i < numSeries; i++)
	    {
	      for (int j=0;j < numValues; j++)
	      {
	        // Each value must parse as a float; a missing or bad token throws, and the whole
	        // dataset becomes null.
	        dataset.addValue(Float.parseFloat((String)(aParams.get(dIdx++))), 
	                         seriesLabel[i], valueLabel[j]);
	      }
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

  private JFreeChart createChart(CategoryDataset dataset)
  {
    try
    {       
      // Legend and tooltips are on, URLs off.
      JFreeChart chart = ChartFactory.createLineChart(
                         (String)aParams.get(0), (String)aParams.get(1), (String)aParams.get(2), 
                         dataset, PlotOrientation.VERTICAL, true, true, false); 
      chart.setBackgroundPaint(Color.white);
      CategoryPlot plot = chart.getCategoryPlot();
      plot.setBackgroundPaint(Color.lightGray);
      plot.setDomainGridlinePaint(Color.white);
      plot.setDomainGridlinesVisible(true);
      plot.setRangeGridlinePaint(Color.white);
      NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
      // Range ticks fall on whole numbers only.
      rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
      for (int i = 0; i < numSeries; i++)
      {
        // Series index i matches the order in which createDataset added the series; the gradient
        // runs from the second colour token to the first.
        GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, getColor(seriesColor[i][1]), 
                                              0.0f, 0.0f, getColor(seriesColor[i][0]));
        renderer.setSeriesPaint(i, gp0);
      }
      CategoryAxis domainAxis = plot.getDomainAxis();
      // Category labels are tilted upward by pi/6, that is 30 degrees.
      domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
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
   * Case-insensitive match on seven named colours plus black; every other name also yields black.
   */
  public Color getColor(String cname)
  {
    cname = cname.toLowerCase();
    if (cname.equals("black")) return Color.BLACK;
    if (cname.equals("red")) return Color.RED;
    if (cname.equals("blue")) return Color.BLUE;
    if (cname.equals("green")) return Color.GREEN;
    if (cname.equals("yellow")) return Color.YELLOW;
    if (cname.equals("gray")) return Color.GRAY;
    if (cname.equals("white")) return Color.WHITE;
    if (cname.equals("orange")) return Color.ORANGE;
    return Color.BLACK;
  }  
  
  public void init ()
  {
    String appData = this.getParameter("ChartData");

    if (appData != null)
    {
      // StringTokenizer skips empty fields between '|', which shifts all later tokens.
      StringTokenizer adt = new StringTokenizer(appData, "|");
      while (adt.hasMoreTokens())
      {
        String cdv = adt.nextToken();
        aParams.add(cdv);
      }
    }

    CategoryDataset dataset = createDataset();
    
    if(dataset != null)
		{
		  JFreeChart chart = createChart(dataset);    
		  if (chart != null)
		  {
        chartPanel = new ChartPanel(chart, false);
		    chartPanel.setPreferredSize(new Dimension(this.getWidth()-5, this.getHeight()-5));        
		    this.add(chartPanel);
		  }
    } 
  }
  
  public void start() {}

  public void stop() {}

  public void destroy() {}

  /**
   * Messages are drawn diagonally from (20, 20) in 10 pixel steps, then the chart panel paints on
   * the same graphics.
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
