/*
 * Serializable pair of a logger name and its level, both kept as plain strings. Neither value is
 * checked against real loggers or known level names, and toString prints both fields as given.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;

public class LoggerInfo implements Serializable {
    private static final long serialVersionUID = 3011261761074381130L;
    private String name;
    private String level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "LoggerInfo [name=" + name + ", level=" + level + "]";
    }
}
