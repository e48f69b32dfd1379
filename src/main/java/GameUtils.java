/*
 * Provides static helpers for drawing, resource loading and text processing. Text resources are
 * read whole and decoded. wrapText splits text into lines that fit a pixel width, and loadIntArray
 * reuses it to read one brace-delimited integer list per line from a cached file. Several drawing
 * helpers set the Graphics clip and leave it set.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
	public static final Random random = new Random();
	public static Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Holds the lines of the file last read by loadIntArray, kept until another path is requested.
	 */
	private static String[] lines = null;
	private static String currentResource = null;

	/**
	 * nextInt() >>> 1 is never negative, so the result is inclusive on both ends: randomInt(3, 5)
	 * adds 3 to a value modulo 3, giving 3, 4 or 5. A max equal to min - 1 throws
	 * ArithmeticException.
	 */
	public static final int randomInt(int min, int max) {
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}

	/**
	 * The image is drawn relative to the clip origin.
	 */
	public static final void drawImageAt(Graphics g, Image source, int clipX, int clipY, int clipWidth,
										 int clipHeight, int drawX, int drawY) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.drawImage(source, clipX + drawX, clipY + drawY, 0);
	}

	/**
	 * For "hero" this loads "/image/hero.png"; a failed load is logged and yields null.
	 */
	public static final Image loadImage(String imgName) {
		String fileName = new StringBuffer("/image/").append(imgName).append(".png").toString();
		try {
			return Image.createImage(fileName);
		} catch (IOException e) {
			System.out.println(new StringBuffer("图片装载出错：").append(imgName).toString());
			e.printStackTrace();
			return null;
		}
	}

	public static final Image loadImageFromPath(String fileName) {
		try {
			return Image.createImage(fileName);
		} catch (IOException e) {
			System.out.println(new StringBuffer("图片装载出错：").append(fileName).toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws the text at the four one-pixel neighbours in outlineColor, then in textColor on top;
	 * an align outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int align) {
		g.setColor(outlineColor);
		byte[] aligns = new byte[3];
		// The anchors of align 0, 1 and 2: 0 is read as TOP|LEFT.
		aligns[1] = Graphics.TOP | Graphics.HCENTER;
		aligns[2] = Graphics.TOP | Graphics.RIGHT;
		g.drawSubstring(text, 0, text.length(), x - 1, y, aligns[align]);
		g.drawSubstring(text, 0, text.length(), x + 1, y, aligns[align]);
		g.drawSubstring(text, 0, text.length(), x, y - 1, aligns[align]);
		g.drawSubstring(text, 0, text.length(), x, y + 1, aligns[align]);
		g.setColor(textColor);
		g.drawSubstring(text, 0, text.length(), x, y, aligns[align]);
	}

	/**
	 * digitImage lays the digits 0 to 9 side by side, digitWidth apart. Each cell is clipped and
	 * the strip is shifted left by digit * digitWidth, so with width 8 a '7' clipped at x 18 is
	 * drawn from x -38. Non-digit characters throw NumberFormatException.
	 */
	public static final void drawDigits(Graphics g, String text, int x, int y, int digitWidth, int digitHeight, int offsetY, Image digitImage) {
		int i = 0;
		while (i < text.length()) {
			g.setClip(x + digitWidth * i, y, digitWidth, digitHeight);
			g.drawImage(digitImage, x + digitWidth * i - Integer.parseInt(String.valueOf(text.charAt(i))) * digitWidth, y + offsetY, 0);
			++i;
		}
	}

	public static final void logDebug(String msg) {
		System.out.println(new StringBuffer("[debug1]:").append(msg).toString());
	}

	public static final String readResourceUtf8(String filePath) {
		InputStream is;
		// The resource is looked up through the String class; a missing resource or a read error
		// gives an empty string, not null.
		if ((is = "".getClass().getResourceAsStream(filePath)) == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != -1) {
				out.write(b);
			}
			is.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Unlike readResourceUtf8, any failure, including a missing resource, is printed and returns
	 * null; a null encoding uses the platform default.
	 */
	public static final String readResource(String filePath, String encoding) {
		String result = null;
		try {
			InputStream is;
			is = "".getClass().getResourceAsStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != -1) {
				out.write(b);
			}
			byte[] bytes = out.toByteArray();
			if (encoding != null) {
				result = new String(bytes, encoding);
			} else {
				result = new String(bytes);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static final void drawStripes(Graphics g, int x, int y, int width, int height, int mode) {
		g.setClip(x, y, width, height);
		g.translate(x, y);
		int i;
		switch (mode) {
			case 0:
				i = 0;
				while (i < width / 2) {
					g.drawLine(i * 2, 0, i * 2, height);
					++i;
				}
				i = 0;
				while (i < height / 2) {
					g.drawLine(0, i * 2, width, i * 2);
					++i;
				}
				break;
			case 1:
				i = width / 2;
				while (i > 0) {
					g.drawLine(i * 2, 0, 0, i * 2);
					g.drawLine(width - i * 2, height, width, height - i * 2);
					--i;
				}
				i = Math.abs(height - width) / 2;
				while (i > 0) {
					g.drawLine(width, i * 2, 0, i * 2 + width);
					--i;
				}
				break;
		}
		g.translate(-x, -y);
	}

	/**
	 * Splits text at line breaks, then greedily cuts each line to fit maxWidth; blank lines give
	 * no entry, and an exception is printed and leaves the result null.
	 */
	public static final String[] wrapText(String text, int maxWidth, Font font) {
		Vector wrapped = new Vector();
		String[] stringArray = null;
		int startIndex = 0;
		int textLength = text.length();
		int lineValidIndex = 0;
		int validLineIndex = 0;
		try {
			int i = 0;
			while (i < text.length()) {
				if (text.charAt(i) == '\r') {
					++i;
				}
				if (text.charAt(i) == '\n' || i == textLength - 1) {
					if (text.charAt(startIndex) == ' ') {
						++startIndex;
					}
					++validLineIndex;
					// 跳过第一行开头的BOM
					if (validLineIndex == 1 && text.charAt(0) == '\ufeff') {
						++startIndex;
					}
					int w = 0;
					String tempLine;
					// At a newline the '\r' of a CRLF pair before it is excluded. At the final
					// character that character is kept.
					int stringCutIndex = (tempLine = text.substring(startIndex, text.charAt(i) != '\n' ? i + 1
							: i > 0 && text.charAt(i - 1) == '\r' ? i - 1 : i)).length();
					while (!tempLine.equals("")) {
						// When the line is too wide, the overshoot divided by a full-width
						// character's width estimates how many characters to drop, or else one is
						// dropped; a 30-pixel overshoot with 12-pixel characters drops 2. A
						// fitting prefix is emitted and the rest is tried next.
						if (font.substringWidth(tempLine, 0, stringCutIndex) > 0 + (maxWidth - w)) {
							int t;
							if ((t = (font.substringWidth(tempLine, 0, stringCutIndex) - (0 + (maxWidth - w)))
									/ font.stringWidth("长")) > 0) {
								stringCutIndex -= t;
							} else {
								--stringCutIndex;
							}
						} else {
							lineValidIndex = stringCutIndex;
							String subLine1 = tempLine.substring(0, lineValidIndex);
							wrapped.addElement(subLine1);
							String subLine2 = tempLine.substring(lineValidIndex, tempLine.length());
							stringCutIndex = (tempLine = subLine2).length();
						}
					}
					startIndex = i + 1;
				}
				++i;
			}
			stringArray = new String[wrapped.size()];
			i = 0;
			while (i < stringArray.length) {
				stringArray[i] = (String) wrapped.elementAt(i);
				++i;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("Load_cutMoreLines error..........").append(e).toString());
		}
		return stringArray;
	}

	/**
	 * Replaces each non-overlapping match from left to right: ("a-b-c", "-", "+") gives "a+b+c".
	 */
	public static final String replaceAll(String source, String target, String replacement) {
		int rIndex = source.indexOf(target);
		if (rIndex != -1) {
			StringBuffer buffer = new StringBuffer();
			int position = 0;
			do {
				buffer.append(source.substring(position, rIndex)).append(replacement);
				rIndex = rIndex + target.length();
				position = rIndex;
			} while ((rIndex = source.indexOf(target, position)) != -1);
			buffer.append(source.substring(position));
			source = buffer.toString();
		}
		return source;
	}

	public static final int[] loadIntArray(String fileName, int lineIndex) {
		// Compares references, so an equal path held in a different String object reloads the
		// file; the huge width breaks lines only at line breaks.
		if (currentResource != fileName) {
			currentResource = fileName;
			lines = wrapText(readResourceUtf8(fileName), 16777215, defaultFont);
		}
		String tmp = lines[lineIndex].substring(lines[lineIndex].indexOf("{") + 1, lines[lineIndex].indexOf("}"));
		int vecSize = 0;
		int i = 0;
		while (i < tmp.length()) {
			char c = tmp.charAt(i);
			if (c == ',') {
				++vecSize;
			}
			++i;
		}
		// n commas give n + 1 values: "{1,2,3}" yields {1, 2, 3} and "{}" yields {0}, while spaces
		// or a trailing comma throw NumberFormatException.
		++vecSize;
		int[] vecTmp = new int[vecSize];
		vecSize = 0;
		String index = "";
		i = 0;
		while (i < tmp.length()) {
			char c = tmp.charAt(i);
			if (c == ',') {
				vecTmp[vecSize] = Integer.parseInt(index);
				index = "";
				++vecSize;
			} else {
				index = new StringBuffer(String.valueOf(index)).append(c).toString();
			}
			if (i == tmp.length() - 1) {
				vecTmp[vecSize] = Integer.parseInt(index);
				index = "";
				++vecSize;
			}
			++i;
		}
		return vecTmp;
	}
}
