package com.melnotia.maimai.upload;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** What an upload is, which decides the folder its object goes to. */
public final class UploadFileType {

    /** Time stamp in the names of uploaded files, e.g. 2024-05-01_13-45-10. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);

    public final int code;
    public final String folder;

    private UploadFileType(int code, String folder) {
        this.code = code;
        this.folder = folder;
    }

    /** 1 avatar, 2 background, 3 album photo, 4 cover, 7 diary, 10 extra picture, 11 music. */
    public static UploadFileType of(int code) {
        switch (code) {
            case 1:
                return new UploadFileType(code, "avatar");
            case 2:
                return new UploadFileType(code, "background");
            case 3:
                return new UploadFileType(code, "album");
            case 4:
                return new UploadFileType(code, "cover");
            case 7:
                return new UploadFileType(code, "diary");
            case 10:
                return new UploadFileType(code, "extra");
            case 11:
                return new UploadFileType(code, "music");
            default:
                return new UploadFileType(code, "file");
        }
    }

    public static UploadFileType fromCode(int code) {
        return of(code);
    }

    /** A log file: sent at launch or pulled by the server, plain or zipped. */
    public static UploadFileType of(boolean isLaunch, boolean isZip) {
        return new UploadFileType(0, "log/" + (isLaunch ? "launch" : "pull") + (isZip ? "/zip" : ""));
    }
}
