/*
 * Rebuilds a map from code to image file from every known pack on each call. It then scans the
 * text for bracketed codes and puts an EmotionSpan of the chosen size on each code found in the
 * map.
 */
package com.wellevia.activity.panel.view.panel.emotion;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.wellevia.activity.emoji.EmotionResourceLoader;
import com.wellevia.activity.utils.DimenUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text with emotion codes ("[name]") back into text with EmotionSpans, looking the codes up
 * in the packs EmotionResourceLoader knows. Unknown codes stay plain text.
 */
public class EmotionTextParser {

    /**
     * Matches a bracket pair holding at least one character and no brackets, so in [a[b] only [b]
     * matches.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * @param small true for emotions 16dp high, false for 22dp
     */
    public static CharSequence parse(Context context, String text, boolean small) {
        // Null or empty text is returned unchanged, with no spans.
        if (TextUtils.isEmpty(text)) return text;
        Map<String, String> images = new HashMap<>();
        for (EmotionItemInfo item : EmotionResourceLoader.getInstance().getItemInfos()) {
            for (EmotionInfo emotion : EmotionParser.parseEmotions(item.path)) {
                // When two packs share a code, the pack listed later wins, because put overwrites
                // the earlier entry.
                images.put(emotion.text, item.path + File.separator + emotion.fileName);
            }
        }
        int size = DimenUtils.dp2px(context, small ? 16 : 22);
        SpannableString result = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            String image = images.get(matcher.group());
            if (image != null) {
                result.setSpan(new EmotionSpan(context, image, size), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
