/*
 * Picks, by the workbook's concrete type, how an RGB triplet becomes that workbook's own colour,
 * and hands that conversion out through getColorManager. For .xls it returns the index of the
 * nearest palette entry. For .xlsx it returns an exact XSSFColor. toTriplet reads the three
 * numbers back out of an RGBColor expression.
 */
package System.Convert;

import com.wolfram.jlink.Expr;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Fonts and colours for one workbook.
 */
class ExcelFontManager
{
   private final ExcelColorManager<?> colorManager;

   ExcelFontManager(Workbook workbook)
   {
       if (workbook instanceof HSSFWorkbook)
       {
           // .xls holds colours as indices into the workbook's palette
           HSSFWorkbook hssf = (HSSFWorkbook) workbook;
           colorManager = (ExcelColorManager<Short>) rgb ->
           {
               byte[] b = toBytes(rgb);
               return hssf.getCustomPalette().findSimilarColor(b[0], b[1], b[2]).getIndex();
           };
       }
       else
       {
           // Any workbook that is not HSSF is cast to XSSF here, so any other Workbook type fails
           // with a ClassCastException.
           XSSFWorkbook xssf = (XSSFWorkbook) workbook;
           colorManager = (ExcelColorManager<XSSFColor>) rgb ->
               new XSSFColor(toBytes(rgb), xssf.getStylesSource().getIndexedColors());
       }
   }

   ExcelColorManager<?> getColorManager()
   {
       return colorManager;
   }

   private static byte[] toBytes(double[] rgb)
   {
       byte[] bytes = new byte[3];
       for (int i = 0; i < 3; i++)
       {
           // Each channel is scaled to 0–255 and rounded. For example, 0.5 gives 127.5, which
           // rounds to 128, and 1.0 gives 255, which is stored as the signed byte −1.
           bytes[i] = (byte) Math.round(rgb[i] * 255);
       }
       return bytes;
   }

   /**
    * @param color a colour expression RGBColor[r, g, b]
    *
    * @return {r, g, b}
    */
   static double[] toTriplet(Expr color)
   {
       Expr[] args = color.args();
       // Assumes at least three numeric arguments, which ExcelWriter.colorQ checks. Fewer
       // arguments raise ArrayIndexOutOfBoundsException, and a non-number makes asDouble throw.
       return new double[] { args[0].asDouble(), args[1].asDouble(), args[2].asDouble() };
   }
}
