package System.Convert;

import com.wolfram.jlink.Expr;

/**
 * The operations that the kernel calls on a workbook reader.
 */
public interface ExcelReaderInterface
{
   ExcelWriter.ExcelFormat getExcelFormat();

   Expr getNames();

   /**
    * Only the whole-book read takes addFormat, which wraps each value in its Style.
    */
   Expr read(boolean wantFormulas, boolean groupCells, boolean addFormat);

   Expr read(String name, boolean wantFormulas, boolean groupCells);

   Expr read(int index, boolean wantFormulas, boolean groupCells);

   Expr readImages();

   void dispose();
}
