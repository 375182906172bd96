/*
 * Wraps text in a one-cell HTML table styled as a rounded, coloured badge, after turning emoji
 * aliases into Unicode and escaping both the text and the inline style. A colour is either a hex
 * value or a name found in both COLORS (fill) and BACKGROUND (border). The nested validators check
 * font-size, colour and context-variable property values, and the first two accept empty input.
 */
package com.bradaria.plugins.utils

import com.dtolabs.bradaria.core.plugins.configuration.PropertyValidator
import com.dtolabs.bradaria.core.plugins.configuration.ValidationException
import com.vdurmont.emoji.EmojiParser

class BadgeUtil {

    static def BG_ERROR = "#ff9999"
    static def BG_OK = "#e6ffe6"
    static def BG_GREY = "#cccccc"

    static def COLORS = ["Green": "#e6ffe6", "Red": "#ff9999", "Grey": "#cccccc", "Blue": "#0066ff"]
    static def BACKGROUND = ["Green": "#adebad", "Red": "#ff1a1a", "Grey": "#808080", "Blue": "#0047b3"]

    static String replaceEmoticons(String text){
		EmojiParser.parseToUnicode(text)
	}

    private static String escapeHtml(String value) {
        if (value == null) {
            return value
        }
        // Ampersands are replaced first so the entities made by the later replacements are not
        // escaped a second time.
        value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;")
    }

    public static def generateTable(String text, String color="Green", String fonts=null, String size=null){
	    def background = null
        def border = null
	    // A hex colour such as "#123" becomes the fill with a fixed grey border; an unknown name
	    // such as "Purple" falls back to Green, giving fill #e6ffe6 and border #adebad.
	    if(color && color.startsWith("#")){
            background = color
            border = "#737581"
        }
        else{
            if (!COLORS.containsKey(color)) {
                color = "Green"
            }
            background = COLORS[color]
            border = BACKGROUND[color]
        }

		// The size and font values go in verbatim, and only the final escape keeps their quotes
		// from closing the single-quoted style attribute.
		def css = "display: inline-block; border-radius: 25px;background-color: " + background + ";" +
				"width: 300px;border: 1px solid " + border + ";padding: 25px;margin: 25px;" +
				(size ? "font-size: " + size + ";" : "") + " width:100%;" +
				"font-family: " + (fonts ?: '"Lato", "Helvetica Neue", Helvetica, Arial, sans-serif;')

        "<table><tr><td style='" + escapeHtml(css) + "'>" + escapeHtml(replaceEmoticons(text)) + "</td></tr></table>"
    }

	static class FontSizeValidator implements PropertyValidator {

		@Override
		boolean isValid(final String value) throws ValidationException {
			if (!value) {
				return true
			}
			// Requires a whole-string match, so "12", "1.5em" and "50%" pass but "12pt" and "-3px"
			// fail.
			return value ==~ /\d*\.?\d+(?:px|%|em)?/
		}
	}

	static class ColorValidator implements PropertyValidator {

		@Override
		boolean isValid(final String value) throws ValidationException {
			if (!value) {
				return true
			}
			if (COLORS.containsKey(value)){
				return true
			}

			// Accepts only three or six hex digits, such as "#fff" or "#00ff00", so "#ffff" fails.
			return value ==~ /^#(?:[0-9a-fA-F]{3}){1,2}$/
		}
	}

    static class contextVariableValidator implements PropertyValidator{
        boolean isValid(final String contextVariable)
        {
            // Letters, digits, underscores and hyphens only, with at least one character, so an
            // empty string fails.
            return contextVariable.matches("[a-zA-Z0-9_-]+")
        }
    }
}
