/*
 * Defines a flexdock perspective titled Container Monitor. Its initial layout docks the container
 * performance view first, then places the throughput view to its east and the thread count view to
 * its north, each splitting the space in half.
 */
package com.mibenia.sharp.console.view.container;

import org.flexdock.perspective.LayoutSequence;
import org.flexdock.perspective.Perspective;

public class ContainerMonitorPerspective extends Perspective {

    private static final long serialVersionUID = 8602637071757928756L;

    public ContainerMonitorPerspective() {
        super("Container Monitor", "Container Monitor");
        LayoutSequence seq = getInitialSequence(true);
        seq.add(ContainerPerformanceView.NAME);
        seq.add(ContainerThroughtputView.NAME, ContainerPerformanceView.NAME, "EAST", 0.5f);
        seq.add(ThreadView.NAME, ContainerPerformanceView.NAME, "NORTH", 0.5f);
    }

}
