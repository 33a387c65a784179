/*
 * Charts container throughput as the number of invocations between successive samples, reusing
 * QueueView's chart with its own value label. getData keeps the previous invocation count in
 * lastCount and returns the difference.
 */
package com.mibenia.sharp.console.view.container;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.view.gameserver.QueueView;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

public class ContainerThroughtputView extends QueueView {

    private static final long serialVersionUID = -6715957369242898830L;

    public static final String NAME = "Container-Throughput";
    
    /**
     * The value -1 marks that no sample has been taken yet.
     */
    long lastCount = -1L;
    
    public ContainerThroughtputView() {
        setName(NAME);
        super.init();
    }
    
    @Override
    protected String getValueLabel() {
        return "count/2 seconds";
    }

    @Override
    public double getData() {
        PerformanceMonitorInfo info = MBeanManager.get()
                .getContainerMXBean().getPerformanceMonitor();
        
        // The first sample only records the baseline and plots 0. After that, counts of 120 and
        // then 150 yield 30.
        if (lastCount == -1L) {
            lastCount = info.getInvokeCount();
            return 0;
        }
        
        long now = info.getInvokeCount();
        long count = now - lastCount;
        lastCount = now;
        return count;
    }    
}
