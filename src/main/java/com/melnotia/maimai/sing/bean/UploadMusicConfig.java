/*
 * Serializable upload settings: selectable countries, whether uploading is allowed, and the text
 * shown when it is not.
 */
package com.melnotia.maimai.sing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 上传歌曲配置
 * 
 */
public class UploadMusicConfig implements Serializable
{

    /**
     * 国家列表
     */
    public List<CountryData> countryList;

    public boolean           canUpload;

    /**
     * 当不能上传提示信息
     */
    public String            message;
}
