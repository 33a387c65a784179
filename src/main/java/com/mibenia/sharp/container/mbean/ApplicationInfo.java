/*
 * Serializable holder for one application class name, set and read through a plain getter and
 * setter and printed by toString for logs or management views.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;

public class ApplicationInfo implements Serializable {
    private static final long serialVersionUID = 7270678192239611518L;
    private String appClass;

    public String getAppClass() {
        return appClass;
    }

    public void setAppClass(String appClass) {
        this.appClass = appClass;
    }

    @Override
    public String toString() {
        return "ApplicationInfo [appClass=" + appClass + "]";
    }
}
