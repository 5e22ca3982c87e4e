/*
 * Holds one shared default flag value, 1.
 */
package com.melnotia.maimai;

public interface DefaultFlags {
    /**
     * 默认的参数
     */
    int DEFAULT_FLAG = 1;
}
