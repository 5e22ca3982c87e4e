/*
 * Serializable light-wave setting for a seat: a type plus a raw value. For the sequence and SVGA
 * types the raw value is read as a goods id and resolved through HorseInfoProvider to that
 * LightWave's value; other types return the raw value unchanged.
 */
package com.melnotia.maimai.net.model;

import android.text.TextUtils;

import com.melnotia.maimai.HorseInfoProvider;
import com.melnotia.maimai.utils.DigitStringUtils;

import java.io.Serializable;

public class SeatLightWave implements Serializable {
    public int type;//光波类型
    private String  value;//光波的值
    //host光波存储的是goodsId ， 其他uid连接后拿不到光波详情，所以再用goodsId读本地光波表

    /** 获取光波值*/
    public String getValue() {
        // Pure-text and local types skip the store lookup and return the stored value as is.
        if(type == LightWave.TYPE_SEQUENCE || type == LightWave.TYPE_SVGA){
           return getValueFromStore();
        }
        return value;
    }

    /** 根据goodsID从光波列表中获取光波*/
    private String getValueFromStore() {

        // A value that isDigits rejects skips the lookup, and the method returns an empty string,
        // as it does when no LightWave is found for the id.
        if(DigitStringUtils.isDigits(value)){
            LightWave lightWave = HorseInfoProvider.getLightWave(Long.valueOf(value));
            if(lightWave != null){
                return lightWave.value;
            }
        }
        return "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  SeatLightWave){
            if(type == ((SeatLightWave)obj).type){
                // Compares the raw values, not the resolved ones, so the same type and goods id
                // are equal without a lookup; any other case falls back to identity.
                if(TextUtils.equals(value,((SeatLightWave)obj).value)){
                    return true;
                }
            }
        }
        return super.equals(obj);
    }
}
