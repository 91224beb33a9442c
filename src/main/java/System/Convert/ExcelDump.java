/*
 * Holds the Wolfram Language expressions that the converter answers with, each built once as a
 * shared constant, along with helpers used by the reader. Handled exceptions are logged at a debug
 * level. A sheet can be looked up by name or by index. When no sheet is found, the lookup sends
 * the kernel a message tagged tag::nosheet and returns null, so every caller must check for null
 * before using the sheet.
 */
package System.Convert;

import com.wolfram.jlink.Expr;
import com.wolfram.jlink.StdLink;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The well-known expressions that the converter answers with, and the helpers that the
 * reader shares.
 */
class ExcelDump
{
   /**
    * Builds a bare symbol atom. Every constant below comes from it except EMPTY_LIST and
    * INVISIBLE_RULE, which are compound expressions.
    */
   private static Expr symbol(String name)
   {
       return new Expr(Expr.SYMBOL, name);
   }

   static final Expr NULL            = symbol("Null");
   static final Expr FAILED          = symbol("$Failed");
   static final Expr TRUE            = symbol("True");
   static final Expr FALSE           = symbol("False");
   /**
    * A List with no arguments, which prints as {}.
    */
   static final Expr EMPTY_LIST      = new Expr(Expr.SYM_LIST, new Expr[0]);
   static final Expr SPAN_FROM_LEFT  = symbol("SpanFromLeft");
   static final Expr SPAN_FROM_ABOVE = symbol("SpanFromAbove");
   static final Expr SPAN_FROM_BOTH  = symbol("SpanFromBoth");
   static final Expr RGBCOLOR        = symbol("RGBColor");
   static final Expr DATE_OBJECT     = symbol("DateObject");
   static final Expr STYLE           = symbol("Style");
   static final Expr RULE            = symbol("Rule");
   static final Expr HYPERLINK       = symbol("Hyperlink");
   static final Expr ITEM_SIZE       = symbol("ItemSize");
   static final Expr ALIGNMENT       = symbol("Alignment");
   static final Expr FRAME           = symbol("Frame");
   static final Expr LEFT            = symbol("Left");
   static final Expr CENTER          = symbol("Center");
   static final Expr RIGHT           = symbol("Right");
   static final Expr TOP             = symbol("Top");
   static final Expr BOTTOM          = symbol("Bottom");
   static final Expr ALL             = symbol("All");
   static final Expr FULL            = symbol("Full");
   static final Expr AUTOMATIC       = symbol("Automatic");
   static final Expr FONT_FAMILY     = symbol("FontFamily");
   static final Expr FONT_SIZE       = symbol("FontSize");
   static final Expr RED             = symbol("Red");
   static final Expr BOLD            = symbol("Bold");
   static final Expr ITALIC          = symbol("Italic");
   static final Expr UNDERLINED      = symbol("Underlined");
   static final Expr STRIKETHROUGH   = symbol("StrikeThrough");
   static final Expr LOCKED          = symbol("Locked");
   /**
    * Rule[ShowContents, False]. The reader test expects this rule among the style options of a
    * cell whose style is hidden.
    */
   static final Expr INVISIBLE_RULE  =
       new Expr(RULE, new Expr[] { symbol("ShowContents"), FALSE });

   private static final Logger LOG = Logger.getLogger(ExcelDump.class.getName());

   /**
    * Logs an exception that the converter has handled, at a level shown only when debugging.
    */
   static void debugException(Exception e)
   {
       // FINE is below the INFO level that default JDK logging prints, so these entries stay
       // silent unless logging is configured lower.
       LOG.log(Level.FINE, e.toString(), e);
   }

   /**
    * @return the sheet of that name, or null after a message under tag naming it
    */
   static Sheet getSheet(Workbook workbook, String name, String tag)
   {
       Sheet sheet = workbook.getSheet(name);
       if (sheet == null)
       {
           // With tag "Import" and the name "Nope", the kernel receives Import::nosheet with the
           // argument "Nope". The caller still has to handle the null that comes back.
           StdLink.getLink().message(tag + "::nosheet", name);
       }
       return sheet;
   }

   /**
    * @return the sheet at that index, or null after a message under tag naming it
    */
   static Sheet getSheet(Workbook workbook, int index, String tag)
   {
       // Only indexes from 0 to count − 1 pass. For a workbook with two sheets, 2 is refused here,
       // and so is any negative index that reaches this method.
       if (index < 0 || index >= workbook.getNumberOfSheets())
       {
           // The message takes a string argument, so the index is sent as text.
           StdLink.getLink().message(tag + "::nosheet", String.valueOf(index));
           return null;
       }
       return workbook.getSheetAt(index);
   }
}
