/*
 * Tests CellStyleManager on fresh .xls and .xlsx workbooks. A proxy left unchanged gives back its
 * base style. A changed proxy adds exactly one style, carrying the requested alignment, border,
 * fill and colours. The same change made later through another proxy reuses that style rather than
 * adding a second one. Proxies refuse colours of the wrong kind for the workbook, and a locked
 * proxy refuses every setter.
 */
package System.Convert;

import static org.junit.jupiter.api.Assertions.*;

import com.wolfram.jlink.Expr;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CellStyleManagerTest
{
   /**
    * Each parameterized test runs once with HSSF (false) and once with XSSF (true).
    */
   private static Workbook workbook(boolean xlsx)
   {
       return xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
   }

   private static CellStyleManager manager(Workbook wb)
   {
       return new CellStyleManager(wb, new ExcelFontManager(wb));
   }

   /**
    * RGBColor[1.0, 0.5, 0]. The last argument is an integer atom, because int widens to the long
    * constructor; colour arguments may mix integers and reals.
    */
   private static final Expr ORANGE = new Expr(ExcelDump.RGBCOLOR,
           new Expr[] { new Expr(1.0), new Expr(0.5), new Expr(0) });

   /**
    * The fill colour is passed as Object, so callers can give an RGBColor expression. The border
    * colour is passed as a plain {r, g, b} array.
    */
   private static void change(CellStyleManager.CellStyleProxy proxy, Object color)
   {
       proxy.setAlignment(HorizontalAlignment.RIGHT);
       proxy.setBorderBottom(BorderStyle.THICK);
       proxy.setFillPattern(FillPatternType.SOLID_FOREGROUND);
       proxy.setFillForegroundColor(color);
       proxy.setBottomBorderColor(new double[] { 0, 0, 1 });
   }

   @ParameterizedTest
   @ValueSource(booleans = { false, true })
   void changedProxyMakesOneStyleAndReusesIt(boolean xlsx) throws Exception
   {
       try (Workbook wb = workbook(xlsx))
       {
           CellStyle base = wb.getCellStyleAt(0);
           CellStyleManager csm = manager(wb);
           // A proxy with no changes must hand back the very same base instance, without creating
           // a style.
           assertSame(base, csm.getProxy(base).toCellStyle());

           // The style count is recorded first so the test can check that exactly one style is
           // added.
           int before = wb.getNumCellStyles();
           CellStyleManager.CellStyleProxy first = csm.getProxy();
           change(first, ORANGE);
           CellStyle made = first.toCellStyle();
           assertNotSame(base, made);
           assertEquals(before + 1, wb.getNumCellStyles());
           assertEquals(HorizontalAlignment.RIGHT, made.getAlignment());
           assertEquals(BorderStyle.THICK, made.getBorderBottom());
           assertEquals(FillPatternType.SOLID_FOREGROUND, made.getFillPattern());
           if (xlsx)
           {
               // Traced through ExcelFontManager: 1.0 × 255 = 255, 0.5 × 255 = 127.5, which rounds
               // to 128, and 0 stays 0.
               assertArrayEquals(new byte[] { (byte) 255, (byte) 128, 0 },
                       ((XSSFCellStyle) made).getFillForegroundXSSFColor().getRGB());
               assertArrayEquals(new byte[] { 0, 0, (byte) 255 },
                       ((XSSFCellStyle) made).getBottomBorderXSSFColor().getRGB());
           }
           else
           {
               // the palette's nearest colours
               assertEquals(IndexedColors.LIGHT_ORANGE.getIndex(), made.getFillForegroundColor());
               // HSSF cannot hold an exact RGB value, so blue {0, 0, 1} resolves to the palette's
               // BLUE index.
               assertEquals(IndexedColors.BLUE.getIndex(), ((HSSFCellStyle) made).getBottomBorderColor());
           }

           // A fresh proxy over the base with identical settings must return the style made above,
           // and the count must not grow.
           CellStyleManager.CellStyleProxy second = csm.getProxy(base);
           change(second, ORANGE);
           assertSame(made, second.toCellStyle());
           assertEquals(before + 1, wb.getNumCellStyles());
       }
   }

   @ParameterizedTest
   @ValueSource(booleans = { false, true })
   void lockedProxyAndWrongColorsAreRefused(boolean xlsx) throws Exception
   {
       try (Workbook wb = workbook(xlsx))
       {
           CellStyleManager csm = manager(wb);
           CellStyleManager.CellStyleProxy proxy = csm.getProxy();
           // Each format is given the other format's colour type: a palette index for .xlsx and an
           // XSSFColor for .xls.
           Object wrongKind = xlsx ? Short.valueOf(IndexedColors.RED.getIndex())
                                   : new XSSFColor(new byte[] { 1, 2, 3 });
           assertThrows(IllegalArgumentException.class, () -> proxy.setTopBorderColor(wrongKind));
           // A String is not an accepted colour form for either format.
           assertThrows(IllegalArgumentException.class, () -> proxy.setLeftBorderColor("red"));
           // After lock, setters throw IllegalStateException even when their argument would
           // otherwise be valid, as with setLocked.
           proxy.lock();
           assertThrows(IllegalStateException.class, () -> proxy.setRightBorderColor(ORANGE));
           assertThrows(IllegalStateException.class, () -> proxy.setLocked(false));
       }
   }
}
