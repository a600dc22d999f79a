/*
 * Returns the greeting that a new Greeter builds for one fixed name.
 */
package com.example.app;

public class MainActivity {
    public String greeting() {
        return new Greeter().greet("example");
    }
}
