/*
 * Serializable bean for one song, with getters and setters over its owner, name, size, path,
 * duration, source, cover, creation time, play count, upload flag, md5 and download progress.
 * Equality and hashing switch on songSource: for source 3 a song is identified by songPath alone,
 * otherwise by the pair songId and uploadUid. hashCode follows the same split, so songs that
 * equals matches get the same hash.
 */
package com.melnotia.maimai.net.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Music implements Serializable {
    private int mySongId;
    private String userName;//歌曲归属者
    private long uploadUid;//歌曲归属者的uid
    private String uploadUserName;//歌曲归属者的username
    private String songName;//歌曲名称
    private String songAuth;//歌曲作者
    private long songSize;//歌曲大小
    private String songPath;//歌曲路径
    private int songTime;//时长
    private int songId;
    private int songSource; // 歌曲来源
    private String coverPath; //封面
    private long createTime; //歌曲创建时间
    private int count; // 歌曲播放次数
    private int isAdd; //本地，音乐是否发送到后台， 0:没有，1：有
    private String md5; // mp3文件的md5值
    private int downloadProgress; // 音乐下载进度, -2 : 没有下载, -1 : 下载失败，  0～100 下载进度， 100 下载完成

    public int getMySongId() {
        return mySongId;
    }

    public void setMySongId(int mySongId) {
        this.mySongId = mySongId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUploadUid() {
        return uploadUid;
    }

    public void setUploadUid(long uploadUid) {
        this.uploadUid = uploadUid;
    }

    public String getUploadUserName() {
        return uploadUserName;
    }

    public void setUploadUserName(String uploadUserName) {
        this.uploadUserName = uploadUserName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongAuth() {
        return songAuth;
    }

    public void setSongAuth(String songAuth) {
        this.songAuth = songAuth;
    }

    public long getSongSize() {
        return songSize;
    }

    public void setSongSize(long songSize) {
        this.songSize = songSize;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public int getSongTime() {
        return songTime;
    }

    public void setSongTime(int songTime) {
        this.songTime = songTime;
    }

    public int getSongSource() {
        return songSource;
    }

    public void setSongSource(int songSource) {
        this.songSource = songSource;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public boolean equals(Object obj) {
        // Stays false; every match returns true directly, so reaching the end means no match.
        boolean isOK= false;
        // A non-Music argument, including null, falls through to false, since instanceof is false
        // for null.
        if(obj instanceof Music) {
            // Only this object's songSource picks the rule; the other object's source is not read,
            // so with source 3 only the two paths are compared.
            if (songSource == 3) {
                // TextUtils.equals treats two null paths as equal, so two source-3 songs with no
                // path compare equal.
                if (TextUtils.equals(songPath, ((Music) obj).songPath)) {//来源为3时使用songPath对比
                    return true;
                }
            }else if(this.songId == ((Music)obj).getSongId() && this.uploadUid == ((Music)obj).getUploadUid()){
                return true;
            }
        }
        return isOK;
    }

    @Override
    public int hashCode() {
        // Same split as equals: source-3 songs hash by path, so equal paths give equal hashes.
        if (songSource == 3) {
            // A null path hashes to 0, which keeps it in step with the null-equals-null case in
            // equals.
            return songPath == null ? 0 : songPath.hashCode();
        }
        // Mixes songId with both halves of the 64-bit uploadUid, as Long.hashCode does; for
        // example songId 2 and uploadUid 1 give 31*2 + (1 ^ 0) = 63.
        return 31 * songId + (int) (uploadUid ^ (uploadUid >>> 32));
    }
}
