/*
 * Turns bracketed emoji codes in a message into inline images. A lazily created single instance
 * holds a fixed map from code text to drawable id. getExpressionString scans the text for
 * bracketed tokens, looks each one up, and lays an ImageSpan over the token's characters. The
 * underlying text stays unchanged.
 */
package com.branolor.woxiao_teacher.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.branolor.woxiao_teacher.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字里的 [微笑] 这类表情代码换成表情图片，认不出的代码照原文显示。
 */
public class FaceConversionUtil {

    private static FaceConversionUtil mFaceConversionUtil;

    /** 表情代码 -> 表情图片 */
    private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

    private FaceConversionUtil() {
        emojiMap.put("[微笑]", R.drawable.emoji_1);
        emojiMap.put("[大笑]", R.drawable.emoji_2);
        emojiMap.put("[可爱]", R.drawable.emoji_3);
        emojiMap.put("[害羞]", R.drawable.emoji_4);
        emojiMap.put("[难过]", R.drawable.emoji_5);
        emojiMap.put("[大哭]", R.drawable.emoji_6);
        emojiMap.put("[生气]", R.drawable.emoji_7);
        emojiMap.put("[惊讶]", R.drawable.emoji_8);
    }

    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 得到一个 SpannableString，文字中的表情代码已换成表情图片
     */
    public SpannableString getExpressionString(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        // Images are 20 dp square. density converts dp to pixels, so density 3.0 gives 60 px, and
        // the cast drops any fraction.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        // Matches '[', then one or more characters that are not brackets, then ']'. So in "[[微笑]"
        // only "[微笑]" matches, and "[]" never matches.
        Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(text);
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            // A bracketed token that is not in the map is skipped and shows as plain text.
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // The bounds must be set, because ImageSpan draws the drawable within its bounds.
            drawable.setBounds(0, 0, size, size);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the image from spreading over text later typed at
            // either edge of the token.
            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
