/*
 * Swing view that charts the container's invocation timings over time, plotting average, minimum
 * and last invoke time from the container bean's performance monitor. Start and Stop toggle
 * sampling on the chart panel and each other's enabled state, and Refresh clears the chart. NAME
 * identifies the view in the Container Monitor perspective layout.
 */
package com.mibenia.sharp.console.view.container;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * 对容器性能的观察
 */
public class ContainerPerformanceView extends AbstractView {

    private static final long serialVersionUID = 4418372052152364937L;

    /**
     * Used both as the component name and as the key the perspective layout refers to.
     */
    public static final String NAME = "Container-Performance";

    private TimeSeriesChartPanel chartPanel;

    private JButton startBtn = new JButton("Start");
    
    private JButton stopBtn = new JButton("Stop");

    public ContainerPerformanceView() {
        // Set before init, which reads it back through getName as the chart title.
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
                // The performance monitor is fetched again on every call, so each value reflects
                // the container's state at that moment.
                PerformanceMonitorInfo info = MBeanManager.get()
                        .getContainerMXBean().getPerformanceMonitor();
                // Unknown series names fall through to 0; the names must match those given to
                // setSeries.
                if (series.equals("AvgTime")) {
                    return info.getAvgInvokeTime();
                } else if (series.equals("MinTime")) {
                    return info.getMinInvokeTime();
                } else if (series.equals("LastTime")) {
                    return info.getLastInvokeTime();
                }
                return 0;
            }
        };
        dataProvider.setTitle(getName());
        dataProvider.setTimeLabel("time");
        dataProvider.setValueLabel("size");
        dataProvider.setUpdatePeriod(2);
        // Three series, in this order, each a key understood by getData.
        dataProvider.setSeries("AvgTime,MinTime,LastTime".split(","));

        chartPanel = new TimeSeriesChartPanel(dataProvider);
        add(chartPanel);
    }

    @Override
    protected void handleRefresh() {
        // Refresh only clears the chart and leaves the enabled state of Start and Stop as it is.
        chartPanel.clearChart();
    }
}
