/*
 * Serializable bean carrying one server class name. ContainerMXBeanImpl refers to the invoker
 * package's ServerInfo by its full name because that class shares this simple name.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    private static final long serialVersionUID = -1812961162885687315L;
    private String serverClass;

    public ServerInfo() {

    }


    public String getServerClass() {
        return serverClass;
    }

    public void setServerClass(String serverClass) {
        this.serverClass = serverClass;
    }

    @Override
    public String toString() {
        return "ServerInfo [serverClass=" + serverClass + "]";
    }
}
