// Stand-in for the YY GSLB SDK's lookup result: 0 and the addresses, or an error code.
package com.yy.gslbsdk;

public class DnsResultInfo {
    public static final int NOT_RESOLVED = 1;

    public int mErrorCode;
    public String[] mIps = new String[0];
}
