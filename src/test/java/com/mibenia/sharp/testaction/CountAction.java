/*
 * Test action methods: counting, joining strings, a @NotNull parameter, and whoami.
 */
package com.mibenia.sharp.testaction;

import com.mibenia.sharp.container.invoker.NotNull;

public interface CountAction {
    void add(int n);

    int total();

    String join(String[] parts);

    String check(@NotNull String s);

    String whoami();
}
