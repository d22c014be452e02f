package biz.evtaro.swing.filter.impl;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets text into a document only if each of its characters matches the mask
 */
public class MaskedDocumentFilter extends DocumentFilter {
	/** mask, null letting everything in */
	private Pattern mask = null;

	/**
	 * set mask
	 * @param pattern a pattern matching one allowed character, such as "[0-9]"
	 */
	public void setMaskPattern(String pattern) {
		mask = (null == pattern) ? null : Pattern.compile(pattern);
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		if (matches(text)) {
			super.insertString(fb, offset, text, attr);
		}
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		if (matches(text)) {
			super.replace(fb, offset, length, text, attrs);
		}
	}

	/**
	 * @return true if each character of the text matches the mask
	 */
	private boolean matches(String text) {
		if (null == mask || null == text) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!mask.matcher(text.subSequence(i, i + 1)).matches()) {
				return false;
			}
		}
		return true;
	}
}
