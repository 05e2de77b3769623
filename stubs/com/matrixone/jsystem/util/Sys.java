// Stand-in for the ENOVIA server (not its code): reads the server's environment.
package com.matrixone.jsystem.util;

public final class Sys {
    public static String getEnvEx(String name) {
        return System.getenv(name);
    }
}
