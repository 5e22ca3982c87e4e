// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): the business metrics logger (nothing is logged here).
package com.dorberel.kit.sdk.core.metrics.business;

public class BusinessMetricsLogger {
}
