/*
 * Maps numeric server error codes to localized text through three separate tables: general errors,
 * errors with a subcode, and room errors. The same number can mean different things in different
 * tables; code 7, for example, gives the black-code text in the first two and the sensitive-words
 * text in the room table. Unknown codes get a generic message with the code filled in, except in
 * the room table, which returns an empty string.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.common.AppCommon.DensityUtil;

import tv.master.common.R;

public class ErrorMessages {

    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;


    /**
     * 根据不同的errorCode返回错误描述
     */
    public static String getErrorMessage(int error) {
        String message = "";
        switch (error){
            case 7:
                message = DensityUtil.getStringRes(R.string.comm_black_code);
                break;
            case 125:
                message = DensityUtil.getStringRes(R.string.comm_photo_code);
                break;
            case 111:
                message = BaseApplication.getStringRes(R.string.permission_denied);
                break;
            case 112:
                message = BaseApplication.getStringRes(R.string.error_password_input_again);
                break;
            // These five codes share one message with the code filled in; 118, for example,
            // becomes room_error_code formatted with 118.
            case 116:
            case 117:
            case 118:
            case 119:
            case 127:
                message = DensityUtil.getFormattedString(R.string.room_error_code, new Object[]{error});
                break;
            case 120:
                message = BaseApplication.getStringRes(R.string.operate_fail_user_leave);
                break;
            case 113:
            	message = BaseApplication.getStringRes(R.string.sit_down_fail_try_another_one);
            	break;
            case 114:
            	message = BaseApplication.getStringRes(R.string.someone_in_the_seat_try_another_one);
            	break;
            case 115:
                // The token message also has the code filled in.
                message = DensityUtil.getFormattedString(R.string.room_token_error, new Object[]{error});
                break;
            // Any other code, for example 999, gives comm_error_code formatted with 999.
            default:
                message = DensityUtil.getFormattedString(R.string.comm_error_code, new Object[]{error});
                break;
        }
        return message;
    }

    /**
     * 根据不同的errorCode和subCode返回错误描述
     */
    public static String getErrorMessageWithSubcode(int error, int subcode) {
        String message = "";
        switch (error){
            // 57 gives the same text as 7.
            case 7:
            case 57:
                message = DensityUtil.getStringRes(R.string.comm_black_code);
                break;
            case 61:
                message = DensityUtil.getStringRes(R.string.comm_photo_code);
                break;
            case 51:
            case 52:
            case 53:
            case 54:
            case 64:
            case 65:
            case 66:
                message = DensityUtil.getFormattedString(R.string.user_error_code, new Object[]{error});
                break;
            // A subcode other than 1 or 2 leaves the message as the empty string.
            case 58:
                // 1 不合法昵称 2 字数太多不允许超长
                if (subcode == 1) {
                    message = BaseApplication.getStringRes(R.string.nickname_invalid_tips);
                } else if (subcode == 2) {
                    message = BaseApplication.getStringRes(R.string.sign_too_long_for_reinput);
                }
                break;
            // These codes return the empty string, so callers get no text for them.
            case 59:
            case 60:
                break;
            default:
                message = DensityUtil.getFormattedString(R.string.comm_error_code, new Object[]{error});
                break;
        }
        return message;
    }


    /**
     * 根据房间错误码返回具体的提示
     */
    public static String getRoomErrorMessage(int code) {
        String message = "";
        switch (code) {
            case 153:
                message = BaseApplication.getStringRes(R.string.refresh_too_fast);
                break;
            // Here 7 means sensitive words, unlike in the two methods above.
            case 7:
            case 154:
                message = BaseApplication.getStringRes(R.string.contain_sensitive_words);
                break;
            case 158:
                message = BaseApplication.getStringRes(R.string.permission_denied);
                break;
            case 151:
                message = BaseApplication.getStringRes(R.string.not_in_room);
                break;
            // Unlisted room codes return "", not a generic message.
            default:
                break;
        }
        return message;
    }
}
