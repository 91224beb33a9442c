package System.Convert;

import com.wolfram.jlink.Expr;

/**
 * The writing side's workbook formats and colour test.
 */
public class ExcelWriter
{
   public enum ExcelFormat
   {
       HSSF, XSSF
   }

   /**
    * @return true for a colour expression RGBColor[r, g, b] with three numbers
    */
   static boolean colorQ(Expr e)
   {
       // Integer and real arguments both pass, so RGBColor[1, 0.5, 0] counts; the length test
       // refuses four arguments.
       if (!ExcelDump.RGBCOLOR.equals(e.head()) || e.length() != 3)
       {
           return false;
       }
       for (Expr arg : e.args())
       {
           if (!arg.numberQ())
           {
               return false;
           }
       }
       return true;
   }
}
