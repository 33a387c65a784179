/*
 * Mutable holder pairing an integer value with an integer position.
 */
package com.mibenia.sharp.container.job;

class ValueSet {
    public int value;

    public int pos;

}
