/*
 * Lets the user pick a local MP3, fills the form from its tags, and uploads the file in two steps:
 * first to object storage through OssUploader, then as a song record through SingApi.uploadSong,
 * which gets the returned URL. On create, the activity looks up its views, fetches an
 * UploadMusicConfig and attaches click handlers. If the config is missing or forbids uploads, a
 * dialog closes the screen. Otherwise the first country in the config is preselected. Picking a
 * file in onActivityResult sets the shared fields songFilePath, songSize and songDuration, which
 * uploadMusic checks and sends along with selectCountry.
 */
package com.melnotia.maimai.sing.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.upload.OssUploader
import com.melnotia.maimai.oss.Callback as UploadCallback
import com.melnotia.maimai.upload.UploadFileType
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.AppGlobals.ListUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.api.SingApi
import com.melnotia.maimai.sing.bean.CountryData
import com.melnotia.maimai.sing.bean.UploadMusicConfig
import com.melnotia.maimai.sing.dialog.SongTypePop as CountryPickerDialog
import com.melnotia.maimai.utils.FileReadUtils
import com.melnotia.maimai.utils.NumberUtils
import com.melnotia.maimai.utils.ToastUtils2
import java.io.File

/**
 * The form stays usable only after the config request reports canUpload, and the upload button is
 * ignored until then.
 */
class UploadMusicActivity : BaseActivity() {


    /**
     * 选中的歌曲名
     */
    private var songNameTv: TextView? = null
    /**
     * 歌曲类型
     */
    private var songTypeTv: TextView? = null
    /**
     * 歌名
     */
    private var songNameEt: EditText? = null
    /**
     * 歌手
     */
    private var songAuthorEt: EditText? = null

    /**
     * Set only after the picked file passes every check in onActivityResult and cleared by
     * clearInputs. uploadMusic refuses to start while it is empty.
     */
    private var songFilePath: String? = null//选择的音频本地文件路径
    /**
     * Held in whole seconds, converted from the millisecond metadata value. It keeps its previous
     * value when the metadata is not numeric.
     */
    private var songDuration:Int=0//音频时长
    /**
     * Null until the config request succeeds. onUploadClick ignores taps while it is null or its
     * canUpload is false.
     */
    private var uploadMusicConfig: UploadMusicConfig? = null
    /**
     * Size in bytes, compared against the limit in isFileTooBig and sent to uploadSong.
     */
    private var songSize: Long = 0//上传的音频文件大小

    /**
     * Starts as the first country in the config and is replaced by the picker. Its countryCode
     * goes with the upload request.
     */
    private var selectCountry:CountryData? = null

    /**
     * oss的上传任务
     */
    private var ossAsyncTask:OSSAsyncTask<*>? = null

    override fun getLayoutId(): Int {
        return R.layout.sing_activity_upload_music
    }

    /**
     * The views must be found before initData's callback writes songTypeTv and before initListener
     * attaches handlers to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView(){
        songNameTv = findViewById(R.id.tv_add_song_name)
        songTypeTv = findViewById(R.id.tv_select_song_type)
        songNameEt = findViewById(R.id.et_song_name)
        songAuthorEt = findViewById(R.id.et_song_author)
    }

    private fun initData(){
        showProgress()
        // The progress shown just above is hidden by dismissProgress in this observer's onFinish.
        addObserver(SingApi.getUploadMusicConfig().subscribeWith(object :BaseObserver<HttpResponse<UploadMusicConfig>>(){
            override fun onSuccess(data: HttpResponse<UploadMusicConfig>?) {
                super.onSuccess(data)
                uploadMusicConfig = data?.data
                // With no config, or with canUpload false, a non-cancelable dialog shows the
                // server message, and its OK button closes the screen.
                if(uploadMusicConfig == null || !uploadMusicConfig!!.canUpload){
                    PTPowerDialog.newInstance(baseActivity)
                            .setContent(uploadMusicConfig?.message)
                            .setDialogCancelable(false)
                            .setSureButton(R.string.ok){v: View -> onDialogOkClick(v)}
                            .showDialog()
                }else{
                    // The first country is preselected so that an upload carries a countryCode
                    // even if the picker is never opened.
                    selectCountry = ListUtils.get(uploadMusicConfig?.countryList,0)
                    songTypeTv?.text = selectCountry?.name
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }

            private fun onDialogOkClick(v: View){
                finish(true)
            }
        }))
    }

    private fun initListener(){
        songNameTv?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the picked song name has text, for example
                // after a file is chosen. It hides again when clearInputs empties that text.
                findViewById<ImageView>(R.id.iv_songname_clear)?.visibility = if((s?.length?:0)<=0) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //清空输入
        findViewById<ImageView>(R.id.iv_songname_clear )?.setOnClickListener { v ->
            clearInputs(v)
        }
        //添加歌曲
        findViewById<View>(R.id.layout_add_song)?.setOnClickListener { v ->
            onAddSongClick(v)
        }
        //选择歌曲类型
        findViewById<View>(R.id.layout_select_song_type)?.setOnClickListener { v ->
            showCountryPicker(v)
        }
        //上传歌曲
        findViewById<View>(R.id.btn_upload)?.setOnClickListener { v ->
            onUploadClick(v)
        }
    }

    /**
     * 清空输入
     */
    private fun clearInputs(v: View){
        songNameTv?.text = ""
        songNameEt?.setText("")
        songAuthorEt?.setText("")
        songFilePath = null
    }

    /**
     * 添加音频
     */
    private fun onAddSongClick(v: View){
        selectLocalMusic()
    }

    private fun showCountryPicker(v: View){
        // The picker gets the current selection and the same countryList that onCountrySelected
        // indexes by the clicked position.
        CountryPickerDialog(context, selectCountry, uploadMusicConfig?.countryList,
                OnItemClickListener { adapter, view, position -> onCountrySelected(adapter, view, position) })
                .showDropDown(v)
    }

    private fun onCountrySelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
        selectCountry = ListUtils.get(uploadMusicConfig?.countryList,position)
        songTypeTv?.text = selectCountry?.name
    }

    private fun onUploadClick(v: View){
        if(uploadMusicConfig ==null || !uploadMusicConfig!!.canUpload){
            return
        }
        uploadMusic()
    }

    /**
     * 本地选择音频文件
     */
    private fun selectLocalMusic() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // RESULT_CODE_AUDIO is the request code matched in onActivityResult to recognize this
        // pick.
        startActivityForResult(intent, RESULT_CODE_AUDIO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, and results without data, change nothing.
        if(resultCode == Activity.RESULT_OK && data!=null){
            when(requestCode){
                RESULT_CODE_AUDIO -> {
                    val uri = data.data!!
                    try {
                        // The content URI is resolved to a file path. An empty or invalid path
                        // returns quietly and leaves any earlier selection in place.
                        val path = FileReadUtils.getFilePath(Utils.getApp(),uri)
                        if(TextUtils.isEmpty(path)){
                            return
                        }
                        if(!FileReadUtils.isFileValid(path)){
                            return
                        }
                        // Only paths ending in ".mp3" are accepted. The check is case-sensitive,
                        // so a name ending in ".MP3" gets the toast.
                        if(!path?.endsWith(".mp3")!!){
                            ToastUtils2.showToast(R.string.add_fail_need_mp3)
                            return
                        }
                        // If setDataSource throws, the retriever is released before the error is
                        // rethrown to the outer catch, which only logs it, so no field is updated.
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(path)
                        } catch (e: Exception) {
                            retriever.release()
                            throw e
                        }
                        val songName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                        val singer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        retriever.release()
                        if(NumberUtils.isNumeric(duration)){
                            // Metadata duration is in milliseconds and is divided as an integer,
                            // so "215500" becomes 215 seconds.
                            songDuration = (duration!!.toInt()/1000)
                        }
                        songSize = FileReadUtils.getFileSize(File(path))
                        songFilePath = path
                        // The shown name is the title plus ".mp3", or the file's own name when the
                        // file has no title tag.
                        songNameTv?.text = if(TextUtils.isEmpty(songName)) FileUtils.getFileName(songFilePath) else "$songName.mp3"
                        // A missing title or artist leaves the field empty. setSelection puts the
                        // cursor at the end of the filled text.
                        songNameEt?.setText(songName)
                        songNameEt?.setSelection(songName?.length ?: 0)
                        songAuthorEt?.setText(singer)
                        songAuthorEt?.setSelection(singer?.length ?: 0)
                        // An oversized file is still kept as the selection and only warned about
                        // here. uploadMusic then blocks it.
                        if(isFileTooBig()){
                            ToastUtils2.showToast(R.string.sing_file_too_big)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The pending storage upload is cancelled so that its callbacks do not run against a
        // destroyed screen.
        ossAsyncTask?.cancel()
        super.onDestroy()
    }

    private fun isFileTooBig(): Boolean{
        // 10 MB
        return songSize>10485760L
    }

    private fun uploadMusic(){
        // The checks run in order, and only the first failing one shows its toast.
        if(TextUtils.isEmpty(songFilePath)){
            ToastUtils2.showToast(R.string.please_select_local_music)
            return
        }
        if(TextUtils.isEmpty(songNameEt?.text)){
            ToastUtils2.showToast(R.string.please_enter_song_name)
            return
        }
        if(TextUtils.isEmpty(songAuthorEt?.text)){
            ToastUtils2.showToast(R.string.please_enter_song_author)
            return
        }
        if(isFileTooBig()){
            ToastUtils2.showToast(R.string.sing_file_too_big)
            return
        }
        showProgress()
        // The file goes to storage first. The song record is created only from this callback's
        // onSuccess, using the returned URL.
        OssUploader.getInstance().upload(songFilePath,UploadFileType.fromCode(11),object : UploadCallback{
            override fun onStart(asyncTask: OSSAsyncTask<*>) {
                ossAsyncTask = asyncTask
            }

            override fun onSuccess(imgUrl: String?) {
                // Name and author are read when the storage upload finishes, not when the button
                // was tapped, so later edits are included.
                val songNameTmp = songNameEt?.text?.toString()
                val songAuthor = songAuthorEt?.text?.toString()
                // The progress from uploadMusic stays on screen through this second request and is
                // hidden in its onFinish.
                addObserver(SingApi.uploadSong(songNameTmp,songAuthor,imgUrl,songSize,songDuration,selectCountry?.countryCode)
                        .subscribeWith(object :BaseObserver<HttpResponse<Any>>(){
                            override fun onSuccess(data: HttpResponse<Any>?) {
                                super.onSuccess(data)
                                PTPowerDialog.newInstance(baseActivity)
                                        .setContent(R.string.succeed)
                                        .setDialogCancelable(false)
                                        .setSureButton(R.string.ok){v: View -> onDialogOkClick(v)}
                                        .showDialog()
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                e?.showServerMsg()
                            }

                            override fun onFinish() {
                                super.onFinish()
                                dismissProgress()
                            }

                            private fun onDialogOkClick(v: View){
                                finish(true)
                            }
                        }))
            }

            override fun onProgress(currentSize: Long, totalSize: Long) {
            }

            // A storage failure hides the progress and shows a toast. No song record is created.
            override fun onFailure(obj: PutObjectRequest?, e: Throwable?) {
                dismissProgress()
                ToastUtils2.showToast(R.string.failed)
            }
        })
    }

    companion object{

        /**
         * 音频本地导入
         */
        private const val RESULT_CODE_AUDIO = 110

        fun start(context: Context?){
            // No extras are passed, because the screen loads everything it needs from the config
            // request. With a null context, nothing starts.
            val intent = Intent(context,UploadMusicActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
