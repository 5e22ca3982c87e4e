/*
 * A result code plus the list of photos after the edit.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class EditPhotoListRsp implements Serializable {
    public int eCode;
    public List<UsrPhoto> vPhotos;
}
