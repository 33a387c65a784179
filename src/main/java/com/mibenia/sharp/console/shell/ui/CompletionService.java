package com.mibenia.sharp.console.shell.ui;

/**
 * 代码补充实现
 */
public interface CompletionService<T>
{    
    
    /**
     * Auto complete.
     */
    T autoComplete( String startsWith );

}
