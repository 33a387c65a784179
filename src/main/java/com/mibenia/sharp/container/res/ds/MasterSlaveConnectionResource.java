/*
 * Routes connection requests across one master and any number of slave resources. Transactional
 * requests always go to the master; others rotate through master and slaves by a shared atomic
 * counter. Slaves must be added and the master set before start, which fixes the rotation size at
 * slaves plus one.
 */
package com.mibenia.sharp.container.res.ds;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主从数据库连接，事务请求走主库，其余请求在主库和从库之间轮询。
 */
public class MasterSlaveConnectionResource extends ConnectionResource {

    private static Logger logger = LoggerFactory.get(MasterSlaveConnectionResource.class);

    /**
     * Shared across threads; each non-transactional request increments it once to pick the next
     * target.
     */
    private AtomicInteger count;

    private ConnectionResource masterConnection;

    private List<ConnectionResource> slaveConnections = new ArrayList<ConnectionResource>();

    private int totalConnections;

    public MasterSlaveConnectionResource() {
        this.count = new AtomicInteger();
    }

    @Override
    public void start() {
        super.start();
        if (masterConnection == null)
            logger.fatal("Can not found master connection.");
        if (slaveConnections.isEmpty())
            logger.warn("Empty slave connection,working on single mode.");
        totalConnections = slaveConnections.size() + 1;

        logger.info("Master Connection:" + masterConnection);

        for (ConnectionResource cr : slaveConnections)
            logger.info("Slave Connection:" + cr);
    }

    /**
     * With two slaves totalConnections is 3: counter 1 picks slave 0, 2 picks slave 1, 3 picks the
     * master, and then it repeats. After the int counter wraps, c % 3 can be negative, for example
     * -2, which is flipped to 2 so the index stays within range.
     */
    @Override
    protected Connection getRealConnection(boolean needTransaction) {
        if (needTransaction)
            return masterConnection.getRealConnection(needTransaction);
        else {
            if (totalConnections == 1) {
                return masterConnection.getRealConnection(needTransaction);
            }

            int c = count.incrementAndGet();
            // the counter may overflow to negative values
            int which = c % totalConnections;
            if (which < 0)
                which = -which;

            if (which == 0) {
                return masterConnection.getRealConnection(needTransaction);
            } else {
                return slaveConnections.get(which - 1).getRealConnection(needTransaction);
            }
        }
    }

    public void addSlaveConnection(ConnectionResource cr) {
        slaveConnections.add(cr);
    }

    public ConnectionResource getMasterConnection() {
        return masterConnection;
    }

    public void setMasterConnection(ConnectionResource masterConnection) {
        this.masterConnection = masterConnection;
    }

}
