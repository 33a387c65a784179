/*
 * Swing view that charts the C3P0 connection pool over time, plotting busy, total, idle and
 * unclosed orphaned connection counts read from the pool's management bean. Start and Stop in the
 * toolbar begin and end sampling on the chart panel and toggle which of the two is enabled, while
 * Refresh clears the chart. The provider's getData looks the bean up again on every call.
 */
package com.mibenia.sharp.console.view.container;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.container.res.ds.mbean.C3P0PooledConnectionResourceMXBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class C3P0ConnectionPoolView extends AbstractView {

    private static final long serialVersionUID = 4418372052152364937L;

    private TimeSeriesChartPanel chartPanel;
    
    private JButton startBtn = new JButton("Start");
    
    private JButton stopBtn = new JButton("Stop");

    public C3P0ConnectionPoolView() {
        // The name is set before init because init reads it back through getName as the chart
        // title.
        setName("C3P0ConnectionPool");
        init();
    }

    /**
     * Called from the constructor, after the AbstractView constructor has already created the
     * toolbar. chartPanel is assigned only at the end of this method, and the listeners read it
     * only when a button is clicked.
     */
    protected void init() {
        toolbar.add(startBtn);
        toolbar.add(stopBtn);
        startBtn.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.startTrace();
                // Disabling the button just pressed keeps Start and Stop from being triggered
                // twice in a row.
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
                C3P0PooledConnectionResourceMXBean bean = MBeanManager.get()
                        .getC3P0PooledConnectionResourceMXBean();
                // Series names must match those passed to setSeries below, and any other name
                // yields 0.
                if (series.equals("BusyConn")) {
                    return bean.getNumBusyConnections();
                } else if (series.equals("Conn")) {
                    return bean.getNumConnections();
                } else if (series.equals("IdleConn")) {
                    return bean.getNumIdleConnections();
                } else if (series.equals("UnclosedOrphanedConn")) {
                    return bean.getNumUnclosedOrphanedConnections();
                }
                return 0;
            }
        };
        dataProvider.setTitle(getName());
        dataProvider.setTimeLabel("time");
        dataProvider.setValueLabel("size");
        dataProvider.setUpdatePeriod(2);
        // Splitting the comma list gives four series names, each an exact key tested in getData.
        dataProvider.setSeries("BusyConn,Conn,IdleConn,UnclosedOrphanedConn".split(","));

        // The panel is created only after the provider is fully configured. Added without a
        // constraint, it goes to the BorderLayout centre below the toolbar.
        chartPanel = new TimeSeriesChartPanel(dataProvider);
        add(chartPanel);
    }

    @Override
    protected void handleRefresh() {
        chartPanel.clearChart();
    }
}
