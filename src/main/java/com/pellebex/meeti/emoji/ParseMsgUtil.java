package com.pellebex.meeti.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Emoji markup in chat text: "[e]NAME[/e]" shows the drawable emoji_NAME. The images are spans
 * laid over the markup itself, so the text keeps the markup and round-trips through an EditText.
 */
public class ParseMsgUtil {

	/** A line break that StringUtil.autoCut may have put inside a tag. */
	private static final String BREAK = "(?:\r\n)?";

	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[" + BREAK + "e" + BREAK + "\\]([^\\[\\]]+?)\\[" + BREAK + "/" + BREAK + "e" + BREAK + "\\]");

	/**
	 * The text with each "[e]NAME[/e]" shown as the drawable emoji_NAME; tags with no such drawable
	 * stay as text.
	 */
	public static CharSequence convetToHtml(String text, Context context) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = EMOJI_PATTERN.matcher(text);
		while (matcher.find()) {
			String name = matcher.group(1).replace("\r\n", "");
			int resourceId = context.getResources().getIdentifier("emoji_" + name, "drawable", context.getPackageName());
			if (resourceId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resourceId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * The message text of the input's text. The emoji images lie over their "[e]NAME[/e]"
	 * markup, so the text already is the message.
	 */
	public static String convertToMsg(String editText) {
		return editText;
	}
}
