// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): the queue of metrics sent to Snap (nothing is sent here).
package com.dorberel.kit.sdk.core.metrics;

public class MetricQueue<T> {
}
