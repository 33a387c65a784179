/*
 * Serializable record pairing an API name with a class name, each a plain string set on its own.
 * Nothing links the two values or checks that the named class exists, and toString prints both
 * fields.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;

public class MBeanInfo implements Serializable {
    private static final long serialVersionUID = 2022246851483121187L;
    private String apiName;
    private String className;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        return "MBeanInfo [apiName=" + apiName + ", className=" + className + "]";
    }
}
