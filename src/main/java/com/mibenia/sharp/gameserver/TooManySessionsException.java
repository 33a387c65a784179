/*
 * A checked exception, so callers must catch or declare it. It carries only a message and no
 * cause.
 */
package com.mibenia.sharp.gameserver;

/**
 * 当前session连接数过大抛出这个异常 <br>
 *
 */
public class TooManySessionsException extends Exception{

    private static final long serialVersionUID = 5569752330892536030L;

    public TooManySessionsException(String msg){
        super(msg);
    }
}
