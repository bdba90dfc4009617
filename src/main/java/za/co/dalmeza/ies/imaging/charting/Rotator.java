/*
 * Swing timer that fires every 100 ms and turns a 3D pie by one degree per tick, starting at 270
 * and wrapping from 359 to 0, so a full turn takes 36 seconds.
 */
package za.co.dalmeza.ies.imaging.charting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.jfree.chart.plot.PiePlot3D;

class Rotator extends Timer implements ActionListener
{

  private static final long serialVersionUID = 1L;

  private PiePlot3D plot;
  private int angle = 270;

  Rotator(PiePlot3D piePlot)
  {
    super(100, null);
    plot = piePlot;
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent event)
  {
    plot.setStartAngle(angle);
    angle += 1;
    if (angle == 360)
    {
      angle = 0;
    }
  }
}
