/*
 * Holds one string in a public field that the constructor sets.
 */
package com.peldelix.sdk;

public class UnityStringWrapper {
    public String data;
    
    public UnityStringWrapper(String input) {
        data = input;
    }
}
