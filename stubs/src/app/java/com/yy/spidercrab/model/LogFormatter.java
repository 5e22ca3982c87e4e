// Stand-in for the YY SCLog SDK's formatter interface: a message as one log line.
package com.yy.spidercrab.model;

public interface LogFormatter {
    String logMessage(SCLogMessage message);
}
