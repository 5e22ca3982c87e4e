/*
 * Holds one int constant, DEFAULT_ACTION_TYPE, which is implicitly public static final.
 */
package com.melnotia.maimai;

public interface ReportUserActionType {
    int DEFAULT_ACTION_TYPE = 1;
}
