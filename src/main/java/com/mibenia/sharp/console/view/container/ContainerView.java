/*
 * Empty placeholder class with no fields or methods.
 */
package com.mibenia.sharp.console.view.container;

public class ContainerView 
{

}
