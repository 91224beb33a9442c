package System.Convert;

import com.wolfram.jlink.Expr;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A factory class for generating {@link CellStyle} objects.
 * <p>
 * This class uses the workbooks {@link Workbook#getNumCellStyles}, {@link Workbook#getCellStyleAt} and
 * {@link Workbook#createCellStyle} internally. This may cause cell styles being added to the workbook <b>even
 * if this manager's {@link CellStyleProxy#toCellStyle()} methods where never called</b>.
 * </p>
 */
class CellStyleManager {
	private final Workbook workbook;
	private final ExcelColorManager<?> colorManager;
	private final Map<CellStyleProxy, CellStyle> cache;

	public class CellStyleProxy {
		private boolean isLocked = false;
		private boolean hasChanged;
		private final CellStyle orig;

		private HorizontalAlignment alignment;
		private BorderStyle borderBottom;
		private BorderStyle borderLeft;
		private BorderStyle borderRight;
		private BorderStyle borderTop;
		private Object bottomBorderColor;
		private short dataFormat;
		private Object fillBackgroundColor;
		private Object fillForegroundColor;
		private FillPatternType fillPattern;
		private int fontIndex;
		private boolean hidden;
		private short indentation;
		private Object leftBorderColor;
		private boolean locked;
		private Object rightBorderColor;
		private short rotation;
		private Object topBorderColor;
		private VerticalAlignment verticalAlignment;
		private boolean wrapText;

		/**
		 * The fields are copied through the setters' helpers before the change flag is reset,
		 * because those helpers may set it while copying.
		 */
		CellStyleProxy(final CellStyle template) {
			cloneStyle(template);
			orig = template;
			hasChanged = false;
		}

		/**
		 * Locks this proxy's style. This makes the underlying {@link CellStyle} object
		 * aquired by calling {@link #toCellStyle} be cached without any further compare operation
		 * with other {@link CellStyle} objects already in the cache or the workbook. This might
		 * yield in multiple cache entries with logically duplicate values.
		 * <p>
		 * Repeatingly calling {@link #toCellStyle} will always yield the same {@link CellStyle} instance,
		 * though.
		 * </p>
		 */
		public void lock() {
			isLocked = true;
		}

		/**
		 * A locked proxy may be a key in the cache map; changing it would alter its hash and
		 * strand the entry.
		 */
		private void checkLocked() {
			if (isLocked)
				throw new IllegalStateException("locked CellStyleProxy");
		}

		/**
		 * Rejects any colour value whose type does not match the workbook format, so toCellStyle
		 * only ever sees Short, XSSFColor or null.
		 */
		private void checkValidColor(final Object color) {
			if (color == null)
				return;
			// Each format stores colours differently: HSSF as a palette index held in a Short,
			// XSSF as an XSSFColor object. Null means no colour and is allowed for both.
			if ((color instanceof Short) && (workbook instanceof HSSFWorkbook))
				return;
			if ((color instanceof XSSFColor) && (workbook instanceof XSSFWorkbook))
				return;
			throw new IllegalArgumentException(
					color.getClass() + " is not a valid " + (workbook instanceof HSSFWorkbook ? "HSSF" : "XSSF") + " color");
		}

		private void cloneStyle(final CellStyle source) {
			alignment = source.getAlignment();
			borderBottom = source.getBorderBottom();
			borderLeft = source.getBorderLeft();
			borderRight = source.getBorderRight();
			borderTop = source.getBorderTop();
			// The source style itself is passed so the setter picks the matching colour getter for
			// the workbook type.
			setBottomBorderColor(source);
			dataFormat = source.getDataFormat();
			setFillBackgroundColor(source);
			setFillForegroundColor(source);
			fillPattern = source.getFillPattern();
			fontIndex = source.getFontIndex();
			hidden = source.getHidden();
			indentation = source.getIndention();
			setLeftBorderColor(source);
			locked = source.getLocked();
			setRightBorderColor(source);
			rotation = source.getRotation();
			setTopBorderColor(source);
			verticalAlignment = source.getVerticalAlignment();
			wrapText = source.getWrapText();
		}

		/**
		 * Sets this proxy to match the style of a given cell style.
		 *
		 * @param source
		 * The source style.
		 */
		public void cloneStyleFrom(final CellStyle source) {
			setAlignment(source.getAlignment());
			setBorderBottom(source.getBorderBottom());
			setBorderLeft(source.getBorderLeft());
			setBorderRight(source.getBorderRight());
			setBorderTop(source.getBorderTop());
			setBottomBorderColor(source);
			setDataFormat(source.getDataFormat());
			setFillBackgroundColor(source);
			setFillForegroundColor(source);
			setFillPattern(source.getFillPattern());
			setFont(source.getFontIndex());
			setHidden(source.getHidden());
			setIndention(source.getIndention());
			setLeftBorderColor(source);
			setLocked(source.getLocked());
			setRightBorderColor(source);
			setRotation(source.getRotation());
			setTopBorderColor(source);
			setVerticalAlignment(source.getVerticalAlignment());
			setWrapText(source.getWrapText());
		}

		private void updateChangeFlag(final short before, final short after) {
			// Once set, the change flag never clears, even if a later call restores the original
			// value; such a proxy then goes through the cache lookup in toCellStyle.
			hasChanged = hasChanged || before != after;
		}

		private void updateChangeFlag(final boolean before, final boolean after) {
			hasChanged = hasChanged || before != after;
		}

		private void updateChangeFlag(final Object before, final Object after) {
			// An already changed proxy stays changed, so the comparison is skipped.
			if (hasChanged)
				return;
			if (before == null && after == null)
				return;
			if (before == null) {
				assert after != null;
				hasChanged = true;
				return;
			}
			// The before value is known to be non-null here; equals handles a null after value by
			// returning false.
			hasChanged = !before.equals(after);
		}

		/**
		 * Sets the alignment for the cell.
		 *
		 * @param align
		 * The HorizontalAlignment.
		 */
		public void setAlignment(final HorizontalAlignment align) {
			checkLocked();
			updateChangeFlag(alignment, align);
			alignment = align;
		}

		/**
		 * Set the type of border to use for the bottom border of the cell.
		 *
		 * @param border
		 * Type of border to use.
		 */
		public void setBorderBottom(final BorderStyle border) {
			checkLocked();
			updateChangeFlag(borderBottom, border);
			borderBottom = border;
		}

		/**
		 * Set the type of border to use for the left border of the cell.
		 *
		 * @param border
		 * Type to use.
		 */
		public void setBorderLeft(final BorderStyle border) {
			checkLocked();
			updateChangeFlag(borderLeft, border);
			borderLeft = border;
		}

		/**
		 * Set the type of border to use for the right border of the cell.
		 *
		 * @param border
		 * type to use
		 */
		public void setBorderRight(final BorderStyle border) {
			checkLocked();
			updateChangeFlag(borderRight, border);
			borderRight = border;
		}

		/**
		 * Set the type of border to use for the top border of the cell.
		 *
		 * @param border
		 * type to use.
		 */
		public void setBorderTop(final BorderStyle border) {
			checkLocked();
			updateChangeFlag(borderTop, border);
			borderTop = border;
		}

		/**
		 * Set the color to use for the bottom border of the cell.
		 *
		 * @param color
		 * The color to use.
		 */
		public void setBottomBorderColor(Object color) {
			// Accepted inputs: a colour Expr, an RGB triple of length 3, a cell style of the same
			// workbook type whose bottom border colour is taken, or an HSSF colour reduced to its
			// palette index. Anything else passes through unchanged and must already be a Short
			// (HSSF), an XSSFColor (XSSF) or null.
			if ((color instanceof Expr) && ExcelWriter.colorQ((Expr) color))
				color = colorManager.getColor(ExcelFontManager.toTriplet((Expr) color));
			else if ((color instanceof double[]) && (((double[]) color).length == 3))
				color = colorManager.getColor((double[]) color);
			else if ((color instanceof HSSFCellStyle) && (workbook instanceof HSSFWorkbook))
				color = ((HSSFCellStyle) color).getBottomBorderColor();
			else if ((color instanceof XSSFCellStyle) && (workbook instanceof XSSFWorkbook))
				color = ((XSSFCellStyle) color).getBottomBorderXSSFColor();
			else if (color instanceof HSSFColor)
				color = ((HSSFColor) color).getIndex();

			// The lock check comes after conversion, so on a locked proxy a colour Expr or triple
			// may already have gone through the colour manager before the exception is thrown.
			checkLocked();
			checkValidColor(color);

			updateChangeFlag(bottomBorderColor, color);
			bottomBorderColor = color;
		}

		/**
		 * Set the contents data format/pattern
		 *
		 * @param fmt
		 * The format index.
		 */
		public void setDataFormat(final short fmt) {
			checkLocked();
			updateChangeFlag(dataFormat, fmt);
			dataFormat = fmt;
		}

		/**
		 * Set the color to use for the cell's background fill pattern.
		 *
		 * @param color
		 * The color to use.
		 *
		 * @see #setFillPattern(FillPatternType)
		 */
		public void setFillBackgroundColor(Object color) {
			if ((color instanceof Expr) && ExcelWriter.colorQ((Expr) color))
				color = colorManager.getColor(ExcelFontManager.toTriplet((Expr) color));
			else if ((color instanceof double[]) && (((double[]) color).length == 3))
				color = colorManager.getColor((double[]) color);
			else if ((color instanceof HSSFCellStyle) && (workbook instanceof HSSFWorkbook))
				color = ((HSSFCellStyle) color).getFillBackgroundColor();
			else if ((color instanceof XSSFCellStyle) && (workbook instanceof XSSFWorkbook))
				color = ((XSSFCellStyle) color).getFillBackgroundXSSFColor();
			else if (color instanceof HSSFColor)
				color = ((HSSFColor) color).getIndex();

			checkLocked();
			checkValidColor(color);

			updateChangeFlag(fillBackgroundColor, color);
			fillBackgroundColor = color;
		}

		/**
		 * Set the color to use for the cell's fill pattern.
		 *
		 * @param color
		 * the color to use
		 *
		 * @see #setFillPattern(FillPatternType)
		 */
		public void setFillForegroundColor(Object color) {
			if ((color instanceof Expr) && ExcelWriter.colorQ((Expr) color))
				color = colorManager.getColor(ExcelFontManager.toTriplet((Expr) color));
			else if ((color instanceof double[]) && (((double[]) color).length == 3))
				color = colorManager.getColor((double[]) color);
			else if ((color instanceof HSSFCellStyle) && (workbook instanceof HSSFWorkbook))
				color = ((HSSFCellStyle) color).getFillForegroundColor();
			else if ((color instanceof XSSFCellStyle) && (workbook instanceof XSSFWorkbook))
				color = ((XSSFCellStyle) color).getFillForegroundXSSFColor();
			else if (color instanceof HSSFColor)
				color = ((HSSFColor) color).getIndex();

			checkLocked();
			checkValidColor(color);

			updateChangeFlag(fillForegroundColor, color);
			fillForegroundColor = color;
		}

		/**
		 * Sets the fill pattern for the cell.
		 *
		 * @param fp
		 * Fill pattern.
		 */
		public void setFillPattern(final FillPatternType fp) {
			checkLocked();
			updateChangeFlag(fillPattern, fp);
			fillPattern = fp;
		}

		/**
		 * Sets the font for this style.
		 *
		 * @param font
		 * The font index to use.
		 *
		 * @see Workbook#createFont()
		 * @see Workbook#getFontAt(int)
		 */
		public void setFont(final int font) {
			checkLocked();
			updateChangeFlag(fontIndex, font);
			fontIndex = font;
		}

		/**
		 * Turns on or off the hidden property for this style.
		 *
		 * @param hidden
		 * Whether to hide this cell's text.
		 */
		public void setHidden(final boolean hidden) {
			checkLocked();
			updateChangeFlag(this.hidden, hidden);
			this.hidden = hidden;
		}

		/**
		 * Set the number of spaces to indent the text in the cell.
		 *
		 * @param indent
		 * Number of spaces.
		 */
		public void setIndention(final short indent) {
			checkLocked();
			updateChangeFlag(indentation, indent);
			indentation = indent;
		}

		/**
		 * Set the color to use for the left border of the cell.
		 *
		 * @param color
		 * Color to use.
		 */
		public void setLeftBorderColor(Object color) {
			if ((color instanceof Expr) && ExcelWriter.colorQ((Expr) color))
				color = colorManager.getColor(ExcelFontManager.toTriplet((Expr) color));
			else if ((color instanceof double[]) && (((double[]) color).length == 3))
				color = colorManager.getColor((double[]) color);
			else if ((color instanceof HSSFCellStyle) && (workbook instanceof HSSFWorkbook))
				color = ((HSSFCellStyle) color).getLeftBorderColor();
			else if ((color instanceof XSSFCellStyle) && (workbook instanceof XSSFWorkbook))
				color = ((XSSFCellStyle) color).getLeftBorderXSSFColor();
			else if (color instanceof HSSFColor)
				color = ((HSSFColor) color).getIndex();

			checkLocked();
			checkValidColor(color);

			updateChangeFlag(leftBorderColor, color);
			leftBorderColor = color;
		}

		/**
		 * Sets whether or not to lock this cell.
		 *
		 * @param locked
		 * Whether the cell should be locked.
		 */
		public void setLocked(final boolean locked) {
			checkLocked();
			updateChangeFlag(this.locked, locked);
			this.locked = locked;
		}

		/**
		 * Set the color to use for the right border of the cell.
		 *
		 * @param color
		 * Color to use.
		 */
		public void setRightBorderColor(Object color) {
			if ((color instanceof Expr) && ExcelWriter.colorQ((Expr) color))
				color = colorManager.getColor(ExcelFontManager.toTriplet((Expr) color));
			else if ((color instanceof double[]) && (((double[]) color).length == 3))
				color = colorManager.getColor((double[]) color);
			else if ((color instanceof HSSFCellStyle) && (workbook instanceof HSSFWorkbook))
				color = ((HSSFCellStyle) color).getRightBorderColor();
			else if ((color instanceof XSSFCellStyle) && (workbook instanceof XSSFWorkbook))
				color = ((XSSFCellStyle) color).getRightBorderXSSFColor();
			else if (color instanceof HSSFColor)
				color = ((HSSFColor) color).getIndex();

			checkLocked();
			checkValidColor(color);

			updateChangeFlag(rightBorderColor, color);
			rightBorderColor = color;
		}

		/**
		 * Set the degree of rotation for the text in the cell.
		 *
		 * @param rotation
		 * Rotation degrees.
		 */
		public void setRotation(final short rotation) {
			checkLocked();
			updateChangeFlag(this.rotation, rotation);
			this.rotation = rotation;
		}

		/**
		 * Set the color to use for the top border of the cell.
		 *
		 * @param color
		 * Color to use.
		 */
		public void setTopBorderColor(Object color) {
			if ((color instanceof Expr) && ExcelWriter.colorQ((Expr) color))
				color = colorManager.getColor(ExcelFontManager.toTriplet((Expr) color));
			else if ((color instanceof double[]) && (((double[]) color).length == 3))
				color = colorManager.getColor((double[]) color);
			else if ((color instanceof HSSFCellStyle) && (workbook instanceof HSSFWorkbook))
				color = ((HSSFCellStyle) color).getTopBorderColor();
			else if ((color instanceof XSSFCellStyle) && (workbook instanceof XSSFWorkbook))
				color = ((XSSFCellStyle) color).getTopBorderXSSFColor();
			else if (color instanceof HSSFColor)
				color = ((HSSFColor) color).getIndex();

			checkLocked();
			checkValidColor(color);

			updateChangeFlag(topBorderColor, color);
			topBorderColor = color;
		}

		/**
		 * Sets the vertical alignment for the cell.
		 *
		 * @param align
		 * VerticalAlignment.
		 */
		public void setVerticalAlignment(final VerticalAlignment align) {
			checkLocked();
			updateChangeFlag(verticalAlignment, align);
			verticalAlignment = align;
		}

		/**
		 * Turns on or off the wrap text property for the specified cell style. When wrap text is on, the
		 * cell's text is wrapped to display the text in multiple lines. When wrap text is off, the text is
		 * displayed in one line only.
		 *
		 * @param wrapped
		 * Specifies whether wrap text should be turned on.
		 */
		public void setWrapText(final boolean wrapped) {
			checkLocked();
			updateChangeFlag(wrapText, wrapped);
			wrapText = wrapped;
		}

		/**
		 * Packs the first short into the high 16 bits and the second into the low 16, masking to
		 * avoid sign extension; for example combineShorts(1, -1) gives 0x0001FFFF.
		 */
		private int combineShorts(final short s1, final short s2) {
			return ((0xFFFF & s1) << 16) | (0xFFFF & s2);
		}

		private final int hashCode(final Object nullable) {
			return null == nullable ? 0 : nullable.hashCode();
		}

		/**
		 * Equal proxies give equal hashes since every field compared in equals feeds in;
		 * indentation is mixed in twice, which does not affect that.
		 */
		@Override
		public int hashCode() {
			final int prime = 17;
			int hashCode = 31;
			// The outer manager is part of the hash and of equals, so proxies from different
			// managers never share a cache entry.
			hashCode = prime * hashCode + CellStyleManager.this.hashCode();
			hashCode = prime * hashCode + hashCode(alignment);
			hashCode = prime * hashCode + hashCode(borderBottom);
			hashCode = prime * hashCode + hashCode(borderLeft);
			hashCode = prime * hashCode + hashCode(borderRight);
			hashCode = prime * hashCode + hashCode(borderTop);
			hashCode = prime * hashCode + hashCode(fillPattern);
			hashCode = prime * hashCode + hashCode(bottomBorderColor);
			hashCode = prime * hashCode + hashCode(fillBackgroundColor);
			hashCode = prime * hashCode + hashCode(fillForegroundColor);
			hashCode = prime * hashCode + fontIndex;
			hashCode = prime * hashCode + indentation;
			hashCode = prime * hashCode + combineShorts(dataFormat, indentation);
			hashCode = prime * hashCode + hashCode(leftBorderColor);
			hashCode = prime * hashCode + hashCode(rightBorderColor);
			hashCode = prime * hashCode + rotation;
			hashCode = prime * hashCode + hashCode(verticalAlignment);
			hashCode = prime * hashCode + hashCode(topBorderColor);

			// Each boolean adds a distinct nibble pattern, so for example hidden alone yields a
			// different sum than wrapText alone.
			hashCode = prime * hashCode + (hidden ? 0x00F00000 : 0x000F0000) + (wrapText ? 0x0000F000 : 0x00000F00)
					+ (locked ? 0x000000F0 : 0x0000000F);

			return hashCode;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof CellStyleProxy))
				return false;
			final CellStyleProxy other = (CellStyleProxy) obj;
			// Matches the manager check in hashCode.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (this.alignment != other.alignment)
				return false;
			if (this.borderBottom != other.borderBottom)
				return false;
			if (this.borderLeft != other.borderLeft)
				return false;
			if (this.borderRight != other.borderRight)
				return false;
			if (this.borderTop != other.borderTop)
				return false;
			if (this.bottomBorderColor == null) {
				if (other.bottomBorderColor != null)
					return false;
			} else if (!this.bottomBorderColor.equals(other.bottomBorderColor))
				return false;
			if (this.dataFormat != other.dataFormat)
				return false;
			if (this.fillBackgroundColor == null) {
				if (other.fillBackgroundColor != null)
					return false;
			} else if (!this.fillBackgroundColor.equals(other.fillBackgroundColor))
				return false;
			if (this.fillForegroundColor == null) {
				if (other.fillForegroundColor != null)
					return false;
			} else if (!this.fillForegroundColor.equals(other.fillForegroundColor))
				return false;
			if (this.fillPattern != other.fillPattern)
				return false;
			if (this.fontIndex != other.fontIndex)
				return false;
			if (this.hidden != other.hidden)
				return false;
			if (this.indentation != other.indentation)
				return false;
			if (this.leftBorderColor == null) {
				if (other.leftBorderColor != null)
					return false;
			} else if (!this.leftBorderColor.equals(other.leftBorderColor))
				return false;
			if (this.locked != other.locked)
				return false;
			if (this.rightBorderColor == null) {
				if (other.rightBorderColor != null)
					return false;
			} else if (!this.rightBorderColor.equals(other.rightBorderColor))
				return false;
			if (this.rotation != other.rotation)
				return false;
			if (this.topBorderColor == null) {
				if (other.topBorderColor != null)
					return false;
			} else if (!this.topBorderColor.equals(other.topBorderColor))
				return false;
			if (this.verticalAlignment != other.verticalAlignment)
				return false;
			if (this.wrapText != other.wrapText)
				return false;
			return true;
		}

		private CellStyleManager getOuterType() {
			return CellStyleManager.this;
		}

		/**
		 * @return the original style if nothing changed, otherwise a cached or newly created matching
		 * {@link CellStyle}
		 */
		public CellStyle toCellStyle() {
			// With no setter having changed a value, the template style is returned as is and
			// nothing is added to the workbook.
			if (!hasChanged)
				return orig;

			// A changed proxy that equals a cached one (same manager, same field values) reuses
			// that style, so the workbook gets no duplicate; the cache keys are locked proxies
			// built from existing or newly made styles.
			CellStyle retVal = cache.get(this);
			if (retVal != null)
				return retVal;

			retVal = CellStyleManager.this.workbook.createCellStyle();

			retVal.setAlignment(this.alignment);
			retVal.setBorderBottom(this.borderBottom);
			retVal.setBorderLeft(this.borderLeft);
			retVal.setBorderRight(this.borderRight);
			retVal.setBorderTop(this.borderTop);
			retVal.setDataFormat(this.dataFormat);
			retVal.setFillPattern(this.fillPattern);
			// The stored font is an index; it is resolved against this manager's workbook at
			// creation time.
			retVal.setFont(CellStyleManager.this.workbook.getFontAt(this.fontIndex));
			retVal.setHidden(this.hidden);
			retVal.setIndention(this.indentation);
			retVal.setLocked(this.locked);
			retVal.setRotation(this.rotation);
			retVal.setVerticalAlignment(this.verticalAlignment);
			retVal.setWrapText(this.wrapText);

			// Colours are applied through the format specific style class because the stored
			// values are either Short indices or XSSFColor objects.
			if (retVal instanceof XSSFCellStyle) {
				final XSSFCellStyle style = (XSSFCellStyle) retVal;
				if (this.fillForegroundColor instanceof XSSFColor)
					style.setFillForegroundColor((XSSFColor) this.fillForegroundColor);
				else
					assert (this.fillForegroundColor == null);

				if (this.bottomBorderColor instanceof XSSFColor)
					style.setBottomBorderColor((XSSFColor) this.bottomBorderColor);
				else
					assert (this.bottomBorderColor == null);

				if (this.leftBorderColor instanceof XSSFColor)
					style.setLeftBorderColor((XSSFColor) this.leftBorderColor);
				else
					assert (this.leftBorderColor == null);

				if (this.rightBorderColor instanceof XSSFColor)
					style.setRightBorderColor((XSSFColor) this.rightBorderColor);
				else
					assert (this.rightBorderColor == null);

				if (this.topBorderColor instanceof XSSFColor)
					style.setTopBorderColor((XSSFColor) this.topBorderColor);
				else
					assert (this.topBorderColor == null);

				if (this.fillBackgroundColor instanceof XSSFColor)
					style.setFillBackgroundColor((XSSFColor) this.fillBackgroundColor);
				else
					assert (this.fillBackgroundColor == null);
			} else if (retVal instanceof HSSFCellStyle) {
				final HSSFCellStyle style = (HSSFCellStyle) retVal;
				if (this.fillForegroundColor instanceof Short)
					style.setFillForegroundColor((Short) this.fillForegroundColor);
				else
					assert (this.fillForegroundColor == null);

				if (this.bottomBorderColor instanceof Short)
					style.setBottomBorderColor((Short) this.bottomBorderColor);
				else
					assert (this.bottomBorderColor == null);

				if (this.leftBorderColor instanceof Short)
					style.setLeftBorderColor((Short) this.leftBorderColor);
				else
					assert (this.leftBorderColor == null);

				if (this.rightBorderColor instanceof Short)
					style.setRightBorderColor((Short) this.rightBorderColor);
				else
					assert (this.rightBorderColor == null);

				if (this.topBorderColor instanceof Short)
					style.setTopBorderColor((Short) this.topBorderColor);
				else
					assert (this.topBorderColor == null);

				if (this.fillBackgroundColor instanceof Short)
					style.setFillBackgroundColor((Short) this.fillBackgroundColor);
				else
					assert (this.fillBackgroundColor == null);
			} else {
				// Only HSSF and XSSF workbooks are expected; any other style class gets no colours
				// applied.
				assert (false) : "CellStyle is an instance of " + retVal.getClass();
			}

			// A locked proxy is stored as its own key, so later calls with this proxy return this
			// same style. An unlocked proxy could still be edited, which would change its hash
			// inside the map, so a fresh locked snapshot of the new style is stored instead.
			if (isLocked)
				CellStyleManager.this.cache.put(this, retVal);
			else
				CellStyleManager.this.cache(retVal);
			return retVal;
		}
	}

	public CellStyleManager(final Workbook workbook, final ExcelFontManager fontManager) {
		this.workbook = workbook;
		this.colorManager = fontManager.getColorManager();
		this.cache = new HashMap<CellStyleProxy, CellStyle>();

		// Every style already in the workbook is cached as a locked proxy, so requests equal to an
		// existing style reuse it instead of creating another. Indices are visited from last to
		// first; among logically equal styles the one with the lowest index is stored last and
		// wins.
		int i = workbook.getNumCellStyles();
		while (i-- > 0)
			cache(workbook.getCellStyleAt(i));
	}

	/**
	 * The proxy is locked before being used as a key so its hash cannot change afterwards.
	 */
	private void cache(final CellStyle style) {
		final CellStyleProxy proxy = new CellStyleProxy(style);
		proxy.lock();
		cache.put(proxy, style);
	}

	/**
	 * @param origin
	 * The base style.
	 * @return A proxy allowing to customize the style in terms of the given original.
	 */
	public CellStyleProxy getProxy(final CellStyle origin) {
		// Building a proxy only copies values; no style is added to the workbook until toCellStyle
		// runs with changes.
		return new CellStyleProxy(origin);
	}

	/**
	 * @return A proxy based on the workbook's first cell style, which is created if the workbook has none.
	 */
	public CellStyleProxy getProxy() {
		final CellStyle style;
		// Index 0 is used as the default style when the workbook has any style.
		if (workbook.getNumCellStyles() > 0)
			style = workbook.getCellStyleAt(0);
		else {
			// The new style is cached right away so an equal proxy later resolves to it instead of
			// creating yet another.
			style = workbook.createCellStyle();
			cache(style);
		}

		return getProxy(style);
	}
}
