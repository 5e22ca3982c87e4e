// Stand-in for the YY SCLog SDK's message flags.
package com.yy.spidercrab.model;

public enum SCLogFlag {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
