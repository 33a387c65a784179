/*
 * Each method prints the received parameters and returns a fixed JSON string. Neither params nor
 * encrypt changes the reply.
 */
package com.mibenia.sharp.example.impl;

import com.mibenia.sharp.example.EchoAction;

public class EchoActionImpl implements EchoAction {

    @Override
    public String echo(String params, boolean encrypt) {
        System.out.println("Parameters received: " + params);
        return "{\"errorCode\":\"0\",\"errorDesc\":\"success\",\"echo\":\"Hi,I received you!\"}";
    }

    @Override
    public String sum(String params, boolean encrypt) {
        System.out.println("Parameters received: " + params);
        // Unlike echo, sum and minus reply with a non-zero errorCode alongside a fixed result
        // value.
        return "{\"errorCode\":\"0x30000001\",\"errorDesc\":\"float over\",\"sum\":\"1001\"}";
    }

    @Override
    public String minus(String params, boolean encrypt) {
        System.out.println("Parameters received: " + params);
        return "{\"errorCode\":\"0x30000002\",\"errorDesc\":\"wrong number\",\"min\":\"101\"}";
    }
}
