// Stand-in for the ENOVIA server (not its code): the framework's error.
package com.matrixone.apps.domain.util;

public class FrameworkException extends Exception {
}
