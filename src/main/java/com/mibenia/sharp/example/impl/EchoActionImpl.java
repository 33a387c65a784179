package com.mibenia.sharp.example.impl;

import com.mibenia.sharp.example.EchoAction;

public class EchoActionImpl implements EchoAction {

    @Override
    public String echo(String params, boolean encrypt) {
        System.out.println(new StringBuilder().append("Parameters received: ").append(params).toString());
        String response = "{\"errorCode\":\"0\",\"errorDesc\":\"success\",\"echo\":\"Hi,I received you!\"}";
        return response;
    }

    @Override
    public String sum(String params, boolean encrypt) {
        System.out.println(new StringBuilder().append("Parameters received: ").append(params).toString());
        String response = "{\"errorCode\":\"0x30000001\",\"errorDesc\":\"float over\",\"sum\":\"1001\"}";
        return response;
    }

    @Override
    public String minus(String params, boolean encrypt) {
        System.out.println(new StringBuilder().append("Parameters received: ").append(params).toString());
        String response = "{\"errorCode\":\"0x30000002\",\"errorDesc\":\"wrong number\",\"min\":\"101\"}";
        return response;
    }
}
