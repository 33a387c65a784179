/*
 * Prints the received parameters, then returns a fixed success JSON with errorCode "0". Neither
 * the encrypt flag nor the parameter contents affect the reply.
 */
package com.mibenia.sharp.example.impl;

import com.mibenia.sharp.example.HelloAction;

public class HelloActionImpl implements HelloAction {

    @Override
    public String hello(String params, boolean encrypt) {
        System.out.println("Parameters received: " + params);
        return "{\"errorCode\":\"0\",\"errorDesc\":\"success\",\"hello\":\"world\"}";
    }

    @Override
    public String goodMorning(String params, boolean encrypt) {
        System.out.println("Parameters received: " + params);
        return "{\"errorCode\":\"0\",\"errorDesc\":\"success\",\"hi\":\"how are you?\"}";
    }

}
