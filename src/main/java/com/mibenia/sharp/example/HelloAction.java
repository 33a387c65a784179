/*
 * Declares two callable actions, each taking a parameter string and an encrypt flag.
 */
package com.mibenia.sharp.example;

public interface HelloAction {
    String hello(String params, boolean encrypt);
    String goodMorning(String params, boolean encrypt);
}
