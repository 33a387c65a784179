/*
 * Declares three callable actions, each taking a parameter string and an encrypt flag.
 */
package com.mibenia.sharp.example;

public interface EchoAction {
    String echo(String params, boolean encrypt);
    String sum(String params, boolean encrypt);
    String minus(String params, boolean encrypt);
}
