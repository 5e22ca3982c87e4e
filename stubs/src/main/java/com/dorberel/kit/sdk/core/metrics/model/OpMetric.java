// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): an operational metric.
package com.dorberel.kit.sdk.core.metrics.model;

public class OpMetric {
}
