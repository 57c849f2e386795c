/*
 * Contract for anything that reports a name and a topic string.
 */
package com.zentevo.framework;

public  interface INameSpace {
    public String getName();
    public String getTopic();
}
