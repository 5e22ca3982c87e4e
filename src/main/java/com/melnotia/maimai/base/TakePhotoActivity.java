/*
 * Lets a screen pick or shoot a cropped photo and upload it to OSS, then hand the result back
 * through OnTakePhotoListener. showTakePhotoDialog stores the chosen request code via getTakePhoto
 * and starts a gallery or camera pick. The TakePhoto library then calls takeSuccess, takeFail or
 * takeCancel. takeSuccess picks an upload type from the stored requestCode, and for avatars and
 * album photos it also makes a server call before reporting success. The fields requestCode,
 * uploadTask and listener are shared by every callback, so they hold the values in place when each
 * callback runs.
 */
package com.melnotia.maimai.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.upload.OssUploader;
import com.melnotia.maimai.oss.Callback;
import com.melnotia.maimai.upload.UploadFileType;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.ui.CircleDialogFactory;
import com.melnotia.maimai.utils.ImageFileUtil;
import com.melnotia.maimai.utils.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

import tv.master.common.R;

/**
 * Base activity for screens that pick photos: it forwards lifecycle, result and permission events
 * to the TakePhoto instance and routes each picked image to an upload chosen by request code.
 * Subclasses register an OnTakePhotoListener to learn about pick and upload outcomes.
 */
public abstract class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Request codes passed to showTakePhotoDialog or getTakePhoto; takeSuccess compares the stored
     * requestCode against these to choose the upload branch.
     */
    public static final int REQUEST_AVATAR = 1000;
    public static final int REQUEST_ALBUM = 1001;
    public static final int REQUEST_BACKGROUND = 1003;
    public static final int REQUEST_COVER = 1002;
    public static final int REQUEST_CLUB_ICON = 1004;

    /**
     * Request codes for shared, feed, diary and extra images; their branches report the uploaded
     * URL straight to the listener with no further server call.
     */
    public static final int REQUEST_SHARE_IMAGE = 1005;
    public static final int REQUEST_FEED_IMAGE = 1006;
    public static final int REQUEST_DIARY_IMAGE = 1007;
    public static final int REQUEST_EXTRA = 1008;

    private final static String TAG = TakePhotoActivity.class.getName();
    /**
     * Created in onCreate; onSaveInstanceState and onActivityResult use it without a null check,
     * so it must exist before either runs.
     */
    private TakePhoto takePhoto;
    /**
     * The last dialog shown, kept so showTakePhotoDialog can refuse to open a second one while it
     * is still visible.
     */
    private DialogFragment dialogFragment;
    /**
     * Starts as REQUEST_AVATAR and is overwritten by every getTakePhoto call; each takeSuccess
     * branch and upload callback reads the field at the moment it runs.
     */
    private int requestCode = 1000;
    /**
     * Set from each upload's onStart, so it holds the most recently started task; cancelled in
     * onDestroy and, for some request codes, before a new upload.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Stored by invoke only when the permission check answers WAIT, so onRequestPermissionsResult
     * can pass it back once the user responds.
     */
    private InvokeParam invokeParam;
    OnTakePhotoListener listener;
    /**
     * Sent as the last argument of the avatar update request; setPhotoType changes it, and the
     * default is 2.
     */
    int photoType = 2;

    /**
     * The library object is built and restored before super.onCreate, so it is ready before any
     * other lifecycle callback that uses it. Binding through TakePhotoInvocationHandler with this
     * as listener routes permission checks through invoke.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        takePhoto.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The library saves its own pending state into the same bundle it reads back in onCreate.
        takePhoto.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result reaches the library first; it calls takeSuccess, takeFail or
        // takeCancel when the result belongs to its pick or crop flow.
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant results into a permission type, then hands it to the manager with
        // the invokeParam saved by invoke. When invoke never answered WAIT, that field is still
        // null or holds an older value.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Sets requestCode as a side effect, which decides later upload handling; call it with one of
     * the REQUEST_ constants right before starting a pick.
     */
    public TakePhoto getTakePhoto(int requestCode) {
        this.requestCode = requestCode;
        return takePhoto;
    }

    /**
     * Runs after a successful pick and crop. It reads the compressed image path, notifies the
     * listener, then uploads the file with the type chosen by requestCode. For example, after
     * showTakePhotoDialog(REQUEST_COVER), requestCode is 1002, so the cover branch uploads with
     * UploadFileType.of(4) and passes the URL to onUploadSuccess.
     */
    @Override
    public void takeSuccess(TResult result) {
        // compressPath is captured by every upload callback below, so the path reported on success
        // or failure is the one picked here.
        String compressPath = result.getImage().getCompressPath();
        Logger.info("获取图片成功：path = %s size=%s requestCode=%s",
                compressPath, new File(compressPath).length(), requestCode);

        // Listeners learn about the local file before any upload starts, and then get one upload
        // result unless the upload never reports back.
        if (listener != null) {
            listener.onTakeSuccess(requestCode, compressPath);
        }
        // For the avatar, a successful OSS upload is not final: updateAvatar must also save the
        // URL on the server before onUploadSuccess fires.
        if (requestCode == REQUEST_AVATAR) {
            // Cancels any upload still tracked in uploadTask, so a new avatar pick supersedes the
            // previous upload.
            OssUploader.getInstance().cancel(uploadTask);
            //上传头像
            OssUploader.getInstance().upload(compressPath,
                    UploadFileType.of(1),
                    new Callback() {

                        @Override
                        public void onStart(OSSAsyncTask task) {
                            // Keeps the live task so a later pick or onDestroy can cancel it.
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            updateAvatar(compressPath, url);
                        }

                        @Override
                        public void onFailure(PutObjectRequest task,  Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });
        } else if (requestCode == REQUEST_ALBUM) {
            OssUploader.getInstance().cancel(uploadTask);
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(3),
                    new Callback() {

                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            updatePhotoAlbum(compressPath, url);
                        }

                        @Override
                        public void onFailure(PutObjectRequest task, Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });
        } else if (requestCode == REQUEST_COVER) {
            OssUploader.getInstance().cancel(uploadTask);
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(4),
                    new Callback() {

                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            if (listener != null) {
                                listener.onUploadSuccess(requestCode, compressPath, url);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest task,  Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });

        } else if (requestCode == REQUEST_BACKGROUND) {
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(2),
                    new Callback() {
                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            if (listener != null) {
                                listener.onUploadSuccess(requestCode, compressPath, url);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest task, Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });

        }else if (requestCode == REQUEST_SHARE_IMAGE) {
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(4),
                    new Callback() {
                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            if (listener != null) {
                                listener.onUploadSuccess(requestCode, compressPath, url);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest task, Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });

        }else if (requestCode == REQUEST_FEED_IMAGE) {
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(4),
                    new Callback() {
                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            if (listener != null) {
                                listener.onUploadSuccess(requestCode, compressPath, url);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest task, Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });

        }else if (requestCode == REQUEST_DIARY_IMAGE) {
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(7),
                    new Callback() {
                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            if (listener != null) {
                                listener.onUploadSuccess(requestCode, compressPath, url);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest task, Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });

        }else if (requestCode == REQUEST_EXTRA) {
            OssUploader.getInstance().cancel(uploadTask);
            OssUploader.getInstance().upload(result.getImage().getCompressPath(),
                    UploadFileType.of(10),
                    new Callback() {
                        @Override
                        public void onStart(OSSAsyncTask task) {
                            uploadTask = task;
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            Logger.info("uploadFile onSuccess url=%s", url);
                            if (listener != null) {
                                listener.onUploadSuccess(requestCode, compressPath, url);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest task, Throwable e) {
                            Logger.info("uploadFile onFailure getObjectKey=%s error=%s", task.getObjectKey(), e.toString());
                            if (listener != null) {
                                listener.onUploadFailure(requestCode, compressPath);
                            }
                        }
                    });

        }else {
            if (listener != null) {
                listener.onUploadFailure(requestCode, compressPath);
            }
        }
    }

    /**
     * Affects only later avatar updates, since the value is read when updateAvatar sends its
     * request.
     */
    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    /**
     * 更新头像
     */
    private void updateAvatar(final String imagePath, final String url) {
        // Sends the uploaded URL as the current user's new avatar together with photoType, and
        // registers the subscription with addObserver. Network failures go to onFailure; a reply
        // that arrives is checked for its success flag in handleAvatarResponse.
        addObserver(MaiMaiAgent.userAvatarUpdate(AppState.currentUser.get().lUid, url, photoType).subscribeWith(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleAvatarResponse((HttpResponse<UpdateMUserInfoRsp>) o);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.info("更新头像失败 e=%s, code=%s", e.getMessage(), e.mErrCode);
                // A generic failure toast is shown only when showServerMsg returns false; in every
                // failure case the listener also gets onUploadFailure.
                if (!e.showServerMsg()) {
                    ToastUtils2.show(R.string.failed);
                }
                if (listener != null) {
                    listener.onUploadFailure(requestCode, imagePath);
                }

            }

            // A reply with success false counts as an upload failure even though the file is
            // already on OSS.
            public void handleAvatarResponse(HttpResponse<UpdateMUserInfoRsp> response) {
                Logger.info("更新头像成功");
                if (!response.success) {
                    if (listener != null) {
                        listener.onUploadFailure(requestCode, imagePath);
                    }
                    return;
                }
                // On success, sAvatar in the held user info is replaced with the new URL and the
                // info is stored back, so the avatar change is recorded locally before the
                // listener is told.
                UserInfo info = AppState.CurrentUserHolder.get();
                info.sAvatar = url;
                AppState.CurrentUserHolder.set(info);
                if (listener != null) {
                    listener.onUploadSuccess(requestCode, imagePath, url);
                }
            }
        }));
    }
    /**
     * 更新相册
     */
    private void updatePhotoAlbum(final String imagePath, final String url) {
        // Builds a one-item list holding a new photo with only sUrl set to the uploaded URL.
        List<UsrPhoto> comAdd = new ArrayList<>();
        UsrPhoto photo  = new UsrPhoto();
        photo.sUrl = url;
        comAdd.add(photo);
        // Passes that one-item list and an empty list to userPhotoEdit. Failure or success false
        // from the server both end in onUploadFailure; unlike the avatar path, no toast is shown.
        addObserver(MaiMaiAgent.userPhotoEdit(AppState.currentUser.get().lUid, comAdd, new ArrayList<>()).subscribeWith(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleAlbumResponse((HttpResponse<EditPhotoListRsp>) o);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.info("更新相册失败 e=%s, code=%s", e.getMessage(), e.mErrCode);
                if (listener != null) {
                    listener.onUploadFailure(requestCode, imagePath);
                }
            }

            public void handleAlbumResponse(HttpResponse<EditPhotoListRsp> response) {
                Logger.info("更新相册");
                if (!response.success) {
                    if (listener != null) {
                        listener.onUploadFailure(requestCode, imagePath);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onUploadSuccess(requestCode, imagePath, url);
                }
            }
        }));
    }

    /**
     * A failed pick or crop skips any upload and reports onTakeFail with the current requestCode.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        Logger.info("takeFail:" + msg);

        if (listener != null) {
            listener.onTakeFail(requestCode);
        }
    }

    /**
     * Cancelling only logs; no listener method is called, so listeners must not wait for a
     * callback after a cancel.
     */
    @Override
    public void takeCancel() {
        Logger.info("takeCancel:");
    }

    /**
     * Library hook run before a pick or capture: it checks the permissions needed by the requested
     * method. On WAIT it saves invokeParam for onRequestPermissionsResult, and the type is
     * returned to the library either way.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Shows a two-item chooser: position 0 picks from the gallery, position 1 captures with the
     * camera, both cropped with options chosen by type. type becomes requestCode through
     * getTakePhoto, so it should be one of the REQUEST_ constants; any other value reaches the
     * final branch of takeSuccess and is reported as an upload failure.
     */
    public void showTakePhotoDialog(final int type) {
        Logger.info("==showTakePhotoDialog==:%s", type);
        final com.mylhyl.circledialog.params.ItemsParams[] items = {
                com.mylhyl.circledialog.params.ItemsParams.of(getString(R.string.select_photo)),
                com.mylhyl.circledialog.params.ItemsParams.of(getString(R.string.take_photo))};

        // A second call while the chooser is visible does nothing, which prevents stacked dialogs.
        if (dialogFragment != null && dialogFragment.isVisible()) {
            return;
        }
        dialogFragment = CircleDialogFactory.create(getBaseActivity())
                .setItems(items, new com.mylhyl.circledialog.view.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, com.mylhyl.circledialog.params.ItemsParams item, int position) {
                        if (position == 0) {
                            // A fresh image URI is created for each pick, and the TakePhoto
                            // instance is configured before the pick starts.
                            Uri uri = ImageFileUtil.createImageUri();
                            ImageFileUtil.configTakePhoto(getTakePhoto(type));
                            getTakePhoto(type).onPickFromGalleryWithCrop(uri, ImageFileUtil.getCropOptions(type));
                            Logger.info("==getTakePhoto==:");
                        } else if (position == 1) {
                            Uri uri = ImageFileUtil.createImageUri();
                            ImageFileUtil.configTakePhoto(getTakePhoto(type));
                            getTakePhoto(type).onPickFromCaptureWithCrop(uri, ImageFileUtil.getCropOptions(type));
                            Logger.info("==getTakePhoto==:");
                        }
                    }
                }).setNegative(getString(R.string.cancel), null).show();
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null stops all
     * notifications.
     */
    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels only the upload most recently stored in uploadTask; an earlier upload from a branch
     * that did not cancel it keeps running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    /**
     * Callbacks for one pick-and-upload round, each tagged with the requestCode stored at the
     * time. onTakeSuccess comes first, followed by onUploadSuccess or onUploadFailure. onTakeFail
     * replaces all of them when the pick itself fails.
     */
    public interface OnTakePhotoListener {
        void onTakeFail(int requestCode);

        void onTakeSuccess(int requestCode, String path);

        void onUploadSuccess(int requestCode, String path, String url);

        void onUploadFailure(int requestCode, String path);
    }
}
