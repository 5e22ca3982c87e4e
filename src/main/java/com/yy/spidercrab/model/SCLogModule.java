/*
 * Names a logging module and holds its current minimum level, which can be changed later. Two
 * modules are equal when their names match, whatever their levels, so a set or map keyed by
 * modules keeps one entry per name.
 */
package com.yy.spidercrab.model;

public class SCLogModule {
    private SCLogLevel logLevel;
    private String name;

    public SCLogModule(String name) {
        // A module created without a level starts at INFO.
        this(name, SCLogLevel.INFO);
    }

    public SCLogModule(String name, SCLogLevel logLevel) {
        // A null name is stored as an empty string, so the name is never null after construction.
        this.name = name == null ? "" : name;
        this.logLevel = logLevel;
    }

    public String getName() {
        return name;
    }

    public SCLogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(SCLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SCLogModule that = (SCLogModule) o;

        // The level is ignored, which keeps equals consistent with hashCode, since both use only
        // the name.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SCLogModule{" +
                "logLevel=" + logLevel.getLevel() +
                ", name='" + name + '\'' +
                '}';
    }
}
