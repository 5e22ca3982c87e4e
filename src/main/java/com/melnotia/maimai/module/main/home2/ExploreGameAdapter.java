package com.melnotia.maimai.module.main.home2;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.home.ExploreGameConfig;
import com.melnotia.maimai.utils.LocaleUtils;


public final class ExploreGameAdapter extends PTBaseAdapter<ExploreGameConfig, BaseViewHolder> {
    public ExploreGameAdapter() {
        super(R.layout.item_explore_game);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, ExploreGameConfig item) {
        bindGame(baseViewHolder, item);
    }

    protected void bindGame(BaseViewHolder baseViewHolder, ExploreGameConfig item) {
        super.convert(baseViewHolder, item);
        ImageView iv_image = baseViewHolder == null ? null : (ImageView) baseViewHolder.getViewOrNull(R.id.iv_image);
        View layout_time = baseViewHolder == null ? null : baseViewHolder.getViewOrNull(R.id.layout_time);
        TextView tv_time = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_time);
        // The time row is hidden only when both start and end time are zero
        if ((item == null || item.startTime != 0) || (item == null || item.endTime != 0)) {
            if (layout_time != null) {
                layout_time.setVisibility(0);
            }
            if (tv_time != null) {
                tv_time.setText(ResourceUtils.getString(R.string.open_time, new Object[]{String.valueOf(item == null ? null : Integer.valueOf(item.startTime)), String.valueOf(item == null ? null : Integer.valueOf(item.endTime))}));
            }
        } else if (layout_time != null) {
            layout_time.setVisibility(4);
        }
        Integer gameType = item == null ? null : item.gameType;
        if (gameType != null && gameType.intValue() == 110) {
            if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_pk);
            }
        } else if (gameType != null && gameType.intValue() == 111) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_voice_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_voice_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_voice_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_voice_en);
            }
        } else if (gameType != null && gameType.intValue() == 1) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_wheel_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_wheel_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_wheel_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_wheel_en);
            }
        } else if (gameType != null && gameType.intValue() == 2) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_food_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_food_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_food_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_food_en);
            }
        } else if (gameType != null && gameType.intValue() == 3) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_dice_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_dice_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_dice_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_dice_en);
            }
        } else if (gameType != null && gameType.intValue() == 4) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_luckynumber_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_luckynumber_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_luckynumber_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_luckynumber_en);
            }
        } else if (gameType != null && gameType.intValue() == 5) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_bigwinner_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_bigwinner_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_bigwinner_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_bigwinner_en);
            }
        } else if (gameType != null && gameType.intValue() == 6) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_baijia_ar);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_baijia_in);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.ic_explore_baijia_tr);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.ic_explore_baijia_en);
            }
        } else if (gameType != null && gameType.intValue() == 7) {
            if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "ar")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.games_ludo);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "in")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.games_ludo);
                }
            } else if (TextUtils.equals(LocaleUtils.getLocale().getLanguage(), "tr")) {
                if (iv_image != null) {
                    iv_image.setImageResource(R.drawable.games_ludo);
                }
            } else if (iv_image != null) {
                iv_image.setImageResource(R.drawable.games_ludo);
            }
        } else if (iv_image != null) {
            iv_image.setImageDrawable(null);
        }
    }
}
