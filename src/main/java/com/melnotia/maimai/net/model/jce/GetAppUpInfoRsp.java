/*
 * App update data: the version, URL and notice, plus the flags isForce, isNeedNotice and
 * showOfficeDownload.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetAppUpInfoRsp implements Serializable {
    public String sVersion;
    public String sUrl;
    public String sNotice;
    public boolean isForce;
    public boolean isNeedNotice;
    public boolean showOfficeDownload;
}
