/*
 * Holds the fixed set of big expressions offered under the input bar and finds one by the identity
 * code carried on a message. Message text comes back as a plain Spannable, with no inline emoji
 * replaced.
 */
package com.obdefen.ui.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.obdefen.ui.easeui.domain.EaseEmojicon;
import com.prirovio.partner.R;

/**
 * 表情: 输入框下的大表情, 及消息文字的显示
 */
public class EaseSmileUtils {

    private static final EaseEmojicon[] BIG_EXPRESSIONS = {
            new EaseEmojicon("Smile", "em_big_smile", R.drawable.ease_big_smile),
            new EaseEmojicon("Laugh", "em_big_laugh", R.drawable.ease_big_laugh),
            new EaseEmojicon("Cool", "em_big_cool", R.drawable.ease_big_cool),
            new EaseEmojicon("Angry", "em_big_angry", R.drawable.ease_big_angry),
    };

    public static EaseEmojicon[] getBigExpressions() {
        // Returns the array itself, not a copy, so the input menu's grid positions index straight
        // into it, and writing to it changes the shared set.
        return BIG_EXPRESSIONS;
    }

    /**
     * identityCode 对应的大表情, 没有时为 null
     */
    public static EaseEmojicon getBigExpression(String identityCode) {
        for (EaseEmojicon emojicon : BIG_EXPRESSIONS) {
            // A null or unknown code matches nothing and yields null.
            if (emojicon.getIdentityCode().equals(identityCode)) {
                return emojicon;
            }
        }
        return null;
    }

    /**
     * 消息文字 (没有文字内的小表情, 原样显示)
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
