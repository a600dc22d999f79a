/*
 * Builds a greeting by putting a fixed salutation before the given name.
 */
package com.example.app;

public class Greeter {
    public String greet(String name) {
        return "Hello, " + name;
    }
}
