/*
 * Swing view that charts thread counts over time, plotting daemon, peak and total live threads
 * read from a java.lang.management ThreadMXBean obtained through MBeanManager. Start and Stop
 * control sampling on the chart panel and flip each other's enabled state, and Refresh clears the
 * chart.
 */
package com.mibenia.sharp.console.view.container;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.management.ThreadMXBean;

import javax.swing.JButton;

public class ThreadView extends AbstractView {

    private static final long serialVersionUID = 4418372052152364937L;

    /**
     * The perspective layout uses this name to place the view north of the performance view.
     */
    public static final String NAME = "Thread-Count";
    
    private TimeSeriesChartPanel chartPanel;
    
    private JButton startBtn = new JButton("Start");
    
    private JButton stopBtn = new JButton("Stop");
    
    public ThreadView() {
        setName(NAME);
        init();
    }

    protected void init() {
        toolbar.add(startBtn);
        toolbar.add(stopBtn);
        startBtn.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.startTrace();
                startBtn.setEnabled(false);
                stopBtn.setEnabled(true);
            }
        });
        stopBtn.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.stopTrace();
                startBtn.setEnabled(true);
                stopBtn.setEnabled(false);
            }
        });
        
        AbstractTimeSeriesDataProvider dataProvider = new AbstractTimeSeriesDataProvider() {

            @Override
            public double getData(String series) {
                ThreadMXBean bean = MBeanManager.get().getThreadMBean();
                // The key is spelled Deamon both here and in setSeries, and the two must stay
                // identical or the series plots 0.
                if (series.equals("Deamon")) {
                    return bean.getDaemonThreadCount();
                } else if (series.equals("Peak")) {
                    // Under the ThreadMXBean contract the peak is the highest live count seen
                    // since start or the last reset, so this line does not fall on its own.
                    return bean.getPeakThreadCount();
                } else if (series.equals("All")) {
                    // This is the count of all live threads, daemon and non-daemon together.
                    return bean.getThreadCount();
                }
                return 0;
            }
        };
        dataProvider.setTitle(getName());
        dataProvider.setTimeLabel("time");
        dataProvider.setValueLabel("size");
        dataProvider.setUpdatePeriod(2);
        dataProvider.setSeries("Deamon,Peak,All".split(","));

        chartPanel = new TimeSeriesChartPanel(dataProvider);
        // Added without a constraint, the chart goes to the BorderLayout centre below the toolbar.
        add(chartPanel);
    }

    @Override
    protected void handleRefresh() {
        chartPanel.clearChart();
    }    
}
