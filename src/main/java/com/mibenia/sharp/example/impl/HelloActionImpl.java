package com.mibenia.sharp.example.impl;

import com.mibenia.sharp.example.HelloAction;

public class HelloActionImpl implements HelloAction {

    @Override
    public String hello(String params, boolean encrypt) {
        System.out.println(new StringBuilder().append("Parameters received: ").append(params).toString());
        String response = "{\"errorCode\":\"0\",\"errorDesc\":\"success\",\"hello\":\"world\"}";
        return response;
    }

    @Override
    public String goodMorning(String params, boolean encrypt) {
        System.out.println(new StringBuilder().append("Parameters received: ").append(params).toString());
        String response = "{\"errorCode\":\"0\",\"errorDesc\":\"success\",\"hi\":\"how are you?\"}";
        return response;
    }

}
