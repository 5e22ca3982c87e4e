/*
 * Builds the agreement line for the login screens. After inflation it loads one agreement sentence
 * and turns three named pieces of it into tappable, colored links. Each piece is found by a text
 * search in the full sentence, so the link strings must appear verbatim inside it. The colors
 * switch to a different pair when the view sits in LoginMainActivity, and LinkMovementMethod is
 * installed so the spans receive taps.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.login.util.AgreementNavigator;
import com.melnotia.maimai.login.R;

/**
 * User Agreement
 */
public class MMAgreementTextView extends AppCompatTextView {
    public MMAgreementTextView(Context context) {
        super(context);
    }

    public MMAgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMAgreementTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int txtColor = R.color.color_a5a5a5;
        int agreementColor = R.color.color_4faeff;
        // A context that is not a LoginMainActivity instance keeps the default color pair.
        if(getContext() instanceof LoginMainActivity) {
            txtColor = R.color.white;
            agreementColor = R.color.color_ffd329;
        }
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(txtColor));
        setTextSize(14);
        String agreement = getResources().getString(R.string.login_service_and_policy);
        SpannableStringBuilder spannableText = new SpannableStringBuilder(agreement);
        //service
        addAgreementLink(spannableText,agreement, DensityUtil.text(R.string.login_terms_service),0,agreementColor);
        //policy
        addAgreementLink(spannableText,agreement,DensityUtil.text(R.string.login_privacy),1,agreementColor);
        //privacy
        addAgreementLink(spannableText,agreement,DensityUtil.text(R.string.login_privacy_eupr),2,agreementColor);
        // Without this movement method the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(getResources().getColor(R.color.white_transparent_05));
        setText(spannableText);

    }

    /**
     * linkIndex picks which AgreementNavigator page the span opens: 0 for the service terms, 1 for
     * privacy and 2 for EU privacy. Any other value makes the span do nothing.
     */
    private void addAgreementLink(SpannableStringBuilder spannableBuilder,String agreement,String link,final int linkIndex,int color){
        int start = agreement.indexOf(link);
        // Only the first occurrence of the link text is used. A link that is absent (-1) or sits
        // at index 0 gets no span, because the span needs a character before it.
        if(start <= 0){
            return;
        }
        start -= 1;
        // the span covers one extra character on each side of the link text
        int end = start + link.length() + 2;
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                switch (linkIndex){
                    case 0:
                        AgreementNavigator.openServiceTerms(getContext());
                        break;
                    case 1:
                        AgreementNavigator.openPrivacy(getContext());
                        break;
                    case 2:
                        AgreementNavigator.openEuPrivacy(getContext());
                        break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The base call applies the link styling, and the underline is then switched off.
                ds.setUnderlineText(false);
            }
        },start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(color)),start,end,Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
