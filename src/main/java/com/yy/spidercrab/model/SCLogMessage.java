/*
 * Mutable record of one log event: sequence number, time, thread and process, source location,
 * level, module and text. The constructor fills in the thread and process of the creating thread.
 * Every setter returns the same object, so fields can be set in one chained expression. Fields not
 * set stay null or zero.
 */
package com.yy.spidercrab.model;

import java.util.Date;

public class SCLogMessage {
    private long seqId;
    private Date dateTime;
    /**
     * Linux thread id from android.os.Process, kept apart from the Java thread name stored next to
     * it.
     */
    private int threadId;
    private String threadName;
    private int processId;
    private String tag;
    private int line;
    private String fileName;
    private String methodName;
    private SCLogFlag flag;
    private String module;
    private String message;

    /**
     * Thread and process ids are captured here. Create the message on the thread that logs the
     * event, or override the ids with the setters.
     */
    public SCLogMessage() {
        threadId = android.os.Process.myTid();
        threadName = Thread.currentThread().getName();
        processId = android.os.Process.myPid();
    }

    /**
     * Ordering number that the formatter prints as the leading "#" field; zero until set.
     */
    public long getSeqId() {
        return seqId;
    }

    public SCLogMessage setSeqId(long seqId) {
        this.seqId = seqId;
        return this;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * The formatter passes this time to SimpleDateFormat, so it needs a value before the message
     * is formatted.
     */
    public SCLogMessage setDateTime(Date datetime) {
        this.dateTime = datetime;
        return this;
    }

    public int getThreadId() {
        return threadId;
    }

    public SCLogMessage setThreadId(int threadId) {
        this.threadId = threadId;
        return this;
    }

    public String getThreadName() {
        return threadName;
    }

    public SCLogMessage setThreadName(String threadName) {
        this.threadName = threadName;
        return this;
    }

    public int getProcessId() {
        return processId;
    }

    public SCLogMessage setProcessId(int processId) {
        this.processId = processId;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public SCLogMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public int getLine() {
        return line;
    }

    /**
     * Source line number, zero until set.
     */
    public SCLogMessage setLine(int line) {
        this.line = line;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public SCLogMessage setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getMethodName() {
        return methodName;
    }

    public SCLogMessage setMethodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    /**
     * Level of the event, which the formatter prints as a single letter.
     */
    public SCLogFlag getFlag() {
        return flag;
    }

    public SCLogMessage setFlag(SCLogFlag flag) {
        this.flag = flag;
        return this;
    }

    public String getModule() {
        return module;
    }

    public SCLogMessage setModule(String module) {
        this.module = module;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SCLogMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}
