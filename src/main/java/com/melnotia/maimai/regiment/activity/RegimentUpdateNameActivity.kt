/*
 * Lets the user send a new regiment name through a text field and a save button. The field's
 * length limit and counter come from a config fetched on start. onCreate wires the views first and
 * then requests the config; until that response arrives, regimentConfig stays null and the limit
 * falls back to 10. A successful save returns RESULT_OK to the caller, which launched this screen
 * for a result, and then closes the screen.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.regiment.bean.RegimentConfig
import com.melnotia.maimai.utils.ToastUtils2

class RegimentUpdateNameActivity : BaseActivity() {

    companion object {
        /**
         * Launches with request code 1, so after a successful save the calling Activity's
         * onActivityResult receives RESULT_OK with that code.
         */
        fun startActivity(context: Activity?) {
            val intent = Intent(context, RegimentUpdateNameActivity::class.java)
            if ((context as Any?) is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivityForResult(intent, 1)
            context?.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out)
        }
    }

    private var nameEt: EditText? = null
    private var maxNumTv: TextView? = null
    private var hintTv: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_regiment_updatename
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        nameEt = findViewById(R.id.et_name)
        maxNumTv = findViewById(R.id.tv_max_num)
        hintTv = findViewById(R.id.tv_hint)

        findViewById<View>(R.id.btn_save)?.setOnClickListener {

            // Empty input is ignored without any message, so only a non-empty name reaches the
            // request. The progress shown below is dismissed in onFinish.
            val name = nameEt?.text?.toString()
            if (TextUtils.isEmpty(name)) {
                return@setOnClickListener
            }

            showProgress()
            addObserver(RegimentApi.updateName(nameEt?.text?.toString()).subscribeWith(object : ResponseCallback<HttpResponse<Any>>() {
                override fun onSuccess(response: HttpResponse<Any>?) {
                    super.onSuccess(response)
                    ToastUtils2.showShort(R.string.succeed)
                    // The result is set before finishing so that it reaches the caller.
                    setResult(Activity.RESULT_OK)
                    finish(true)
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                }
            }))

        }

        nameEt?.addTextChangedListener(object : TextWatcher {
            // Runs after every edit. With limitLength 12 and the text "abc", the filter becomes 12
            // characters and the counter reads 3/12. An empty field gets a 100-character filter
            // instead. Without a config, both the filter and the counter use 10.
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                if (length <= 0) {
                    nameEt?.filters = arrayOf(InputFilter.LengthFilter(100))
                } else {
                    nameEt?.filters = arrayOf(InputFilter.LengthFilter(regimentConfig?.limitLength ?: 10))
                }
                maxNumTv?.text = "${s?.length ?: 0}/${regimentConfig?.limitLength ?: 10}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


    }

    private var regimentConfig: RegimentConfig? = null

    private fun initData() {
        showProgress()
        addObserver(RegimentApi.getConfig().subscribeWith(object : ResponseCallback<HttpResponse<RegimentConfig>>() {
            override fun onSuccess(response: HttpResponse<RegimentConfig>?) {
                super.onSuccess(response)
                // Stored for the text watcher, which reads limitLength on each edit; the config's
                // rule text is shown as the hint.
                regimentConfig = response?.data
                hintTv?.text = regimentConfig?.ruleText
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }

        }))
    }
}
