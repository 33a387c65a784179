/*
 * Implements CountAction with a static AtomicInteger, so adds from any instance or thread go into
 * one total. join puts '-' between the parts, so {"a","b"} gives "a-b". check returns its argument
 * unchanged.
 */
package com.mibenia.sharp.testaction.impl;

import com.mibenia.sharp.container.invoker.ActionSession;
import com.mibenia.sharp.container.invoker.SessionAction;
import com.mibenia.sharp.testaction.CountAction;

import java.util.concurrent.atomic.AtomicInteger;

public class CountActionImpl implements CountAction, SessionAction {
    private static final AtomicInteger TOTAL = new AtomicInteger();
    private ActionSession session;

    public void add(int n) {
        TOTAL.addAndGet(n);
    }

    public int total() {
        return TOTAL.get();
    }

    public String join(String[] parts) {
        return String.join("-", parts);
    }

    public String check(String s) {
        return s;
    }

    /**
     * Needs setSession first, because session is null until it is called.
     */
    public String whoami() {
        return session.getPrincipal();
    }

    public ActionSession getSession() {
        return session;
    }

    public void setSession(ActionSession session) {
        this.session = session;
    }
}
