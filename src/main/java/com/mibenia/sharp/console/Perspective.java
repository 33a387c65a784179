/*
 * An empty class, which is why SharpConsole names flexdock's Perspective fully.
 */
package com.mibenia.sharp.console;

public class Perspective
{

}
