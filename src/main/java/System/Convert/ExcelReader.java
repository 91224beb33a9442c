package System.Convert;

import com.wolfram.importexport.kernel.KernelStreams;
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.LoopbackLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.MathLinkFactory;
import com.wolfram.jlink.StdLink;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressBase;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReader implements ExcelReaderInterface
{
   /**
    * How we manage cell contents
    */

   private interface CellContentManager
   {
       /**
        * @param column   Column
        * @param row      Row
        * @param contents Unaltered cell contents
        *
        * @return An Expr or Object that has been altered if the cell is
        *         merged from the other cells in its group
        */

       public Object   getContents(int column, int row, Object contents);

       /**
        * @param cell         The Excel cell we're interrogating.
        * @param wantFormulas If we want formulas or their values
        *
        * @return either an Expr, a non-Expr, or one of the well-known symbols
        *         defined in ExcelDump
        */

       public Object   getContents(Cell cell, boolean wantFormulas);

   }

   /**
    * How we read cell contents
    */

   private static class DefaultCellContentManager implements CellContentManager
   {
       protected DefaultCellContentManager()
       {
       }

      public Object getContents(int c, int r, Object contents)
       {
          return contents;
       }

       public Object getContents(Cell cell, boolean wantFormula)
       {
           Object contents = ExcelDump.NULL;
           CellType ctype = cell.getCellType();

           if (!wantFormula && ctype == CellType.FORMULA)
               ctype = cell.getCachedFormulaResultType();

           if (ctype == CellType.ERROR)
           {
               contents = ExcelDump.FAILED;
           }
           else
           {
               if (wantFormula)
               {
                   contents = ctype == CellType.FORMULA ? cell.getCellFormula() : ExcelDump.NULL;
               }
               else
               {
                   switch (ctype)
                   {
                       case BOOLEAN:
                           contents = cell.getBooleanCellValue();
                           break;

                       case NUMERIC: {
                           try
                           {
                               contents = isDate(cell) ? cell.getDateCellValue() :
                                       Double.valueOf(cell.getNumericCellValue());
                               break;
                           } catch (IllegalStateException ise) {
                               cell.setCellType(CellType.STRING);
                               // fall through to the string case
                           } catch (NumberFormatException nfe) {
                               cell.setCellType(CellType.STRING);
                           }
                       }

                       case STRING:

                           contents = cell.getStringCellValue();

                           break;

                       case FORMULA:
                       case ERROR:
                           assert false;
                           break;

                       default:
                           contents = ExcelDump.NULL;
                           break;
                      }
                   }
               }

              return getContents(cell.getColumnIndex(),
                                   cell.getRowIndex(), contents);
          }

       private static final Pattern DATE_ENSURER = Pattern.compile("[yYmMdDhHsS]");

       private boolean isDate(Cell cell)
       {
           if (!DateUtil.isCellDateFormatted(cell))
               return false;

           return DATE_ENSURER.matcher(cell.getCellStyle().getDataFormatString()).find();
       }

       private static final DefaultCellContentManager instance =
       new DefaultCellContentManager();

       public static CellContentManager getInstance()
       {
           return instance;
       }

   }

   private static class CellGroupManager
   extends DefaultCellContentManager
   {
       private final CellRangeAddress[] cellGroups;

       public CellGroupManager(Sheet sheet)
       {
           super();
           int numGroups = sheet.getNumMergedRegions();
           cellGroups= new CellRangeAddress[numGroups];
           int i = numGroups;
           while (i-- > 0)
              cellGroups[i] = sheet.getMergedRegion(i);
       }

       private boolean contains(CellRangeAddressBase cellGroup,
                                  int c,  int r)
       {
           return c >= cellGroup.getFirstColumn()       &&
                  r >= cellGroup.getFirstRow()          &&
                  c <= cellGroup.getLastColumn()        &&
                  r <= cellGroup.getLastRow  ();
       }

       public Object getContents(int c, int r, Object contents)
       {
           CellRangeAddress found = null;

           for (CellRangeAddress range : cellGroups)
          {
               if (contains(range, c, r))
              {
                  found = range;
                  break;
              }
          }

           if (found == null ||
              (found.getFirstColumn() == c &&
                found.getFirstRow() == r))
          {
              return contents;
          }

           if (found.getFirstRow() == r)
          {
              // We're in the same row, but not the first column
              return ExcelDump.SPAN_FROM_LEFT;
          }
           if (found.getFirstColumn() == c)
          {
              // We have the same column, but not the same row
              return ExcelDump.SPAN_FROM_ABOVE;
          }
           return ExcelDump.SPAN_FROM_BOTH;
       }

   }

   /**
    * Returns the given Expr unchanged.
    *
    * @param n The Expr
    *
    * @return an Expr
    */

   static Expr toExpr(Expr n)
   {
       return n;
   }

   static Expr toExpr(Number n)
   {
       return new Expr(n.doubleValue());
   }

   static Expr toExpr(HSSFColor c)
   {
       short[] triplet = c.getTriplet();
       Expr[] colorVals = new Expr[3];
       int i = 3;
       while (i-- > 0)
      {
          colorVals[i] = new Expr(triplet[i] / 255.0);
      }
       return new Expr(ExcelDump.RGBCOLOR, colorVals);
   }

   static Expr toExpr(String s)
   {
       return new Expr(s);
   }

   static Expr toExpr(Boolean b)
   {
       return b.booleanValue() ? ExcelDump.TRUE : ExcelDump.FALSE;
   }

   static Expr toExpr(Date d)
   {
       Calendar calendar = Calendar.getInstance();

       calendar.setTime(d);

       double seconds = calendar.get(Calendar.SECOND);
       seconds += calendar.get(Calendar.MILLISECOND) / 1000.0;

       Expr e =
            new Expr(Expr.SYM_LIST,
                             new Expr[]
               { new Expr(calendar.get(Calendar.YEAR)),
                new Expr(calendar.get(Calendar.MONTH) + 1),
                new Expr(calendar.get(Calendar.DATE)),
                new Expr(calendar.get(Calendar.HOUR_OF_DAY)),
                new Expr(calendar.get(Calendar.MINUTE)),
                new Expr(seconds) });

       return new Expr(ExcelDump.DATE_OBJECT, new Expr[] { e });
   }

   /**
    * Just does its best to return something that MathLink can create
    * sensible composites from.
    *
    * @param o the object to convert
    *
    * @return an Expr
    */

   static Expr toExpr(Object o)
   {
       if (o instanceof Expr)
       {
           return (Expr) o;
      }
       else if (o instanceof Number)
       {
           return toExpr((Number) o);
      }
       else if (o instanceof String)
       {
           return toExpr((String) o);
      }
       else if (o instanceof Boolean)
       {
           return toExpr((Boolean) o);
      }
       else if (o instanceof Date)
       {
           return toExpr((Date) o);
      }
       else if (o instanceof HSSFColor)
       {
           return toExpr((HSSFColor) o);
      }
       else
       {
           LoopbackLink loop = null;
           try
           {
               loop = MathLinkFactory.createLoopbackLink();
               loop.put(o);
               return loop.getExpr();
           }
           catch (MathLinkException e)
          {
              ExcelDump.debugException(e);
              return new Expr(o.toString());
          }
           finally
          {
              if (loop != null)
              {
                  loop.close();
              }
          }
      }
   }

   private static class CellFormatManager
   implements CellContentManager
   {
       private final CellContentManager ccm;

      private static Map<Integer, HSSFColor> indexedColors = null;

      private static synchronized Map<Integer, HSSFColor> indexedColors()
       {
           if (indexedColors != null)
           {
               return indexedColors;
          }
           indexedColors =
               Collections.unmodifiableMap(new HashMap<>(HSSFColor.getIndexHash()));
           return indexedColors;
      }

      public CellFormatManager(CellContentManager ccm)
       {
           if (ccm == null)
          {
              throw new NullPointerException();
          }
           this.ccm = ccm;
      }

      public Object getContents(int c, int r, Object contents)
       {
           return new Expr(ExcelDump.STYLE, new Expr[] { toExpr(ccm.getContents(c, r, contents))});
      }

      public Object getContents(Cell cell, boolean wantFormulas)
       {
           return wrapStyle(cell, toExpr(ccm.getContents(cell, wantFormulas)));
      }

      private Expr rule(Expr lhs, Expr rhs)
       {
           return new Expr(ExcelDump.RULE, new Expr[] { lhs, rhs });
      }

      private void addRule(Expr lhs, Expr rhs, Collection<Expr> c)
      {
          c.add(rule(lhs, rhs));
      }

      private void addRule(Expr lhs, double rhs, Collection<Expr> c)
      {
          addRule(lhs, new Expr(rhs), c);
      }

      private void addRule(Expr lhs, int rhs, Collection<Expr> c)
      {
          addRule(lhs, new Expr(rhs), c);
      }

      private void addRule(Expr lhs, Object rhs, Collection<Expr> c)
      {
          addRule(lhs, toExpr(rhs), c);
      }

      private Object wrapStyle(Cell cell, Expr contents)
       {
           Collection<Expr> styles = new HashSet<Expr>();
           styles.add(sizeRule(cell));
           CellStyle cellStyle = cell.getCellStyle();

           addAlignments(cellStyle, styles);
           addBorders   (cellStyle, styles);

           String format = cellStyle.getDataFormatString();

           if (!format.equalsIgnoreCase("General"))
              styles.add(new Expr(format));

           addFont(cell, cellStyle, styles);

           if (cellStyle.getHidden())
              styles.add(ExcelDump.INVISIBLE_RULE);

           if (cellStyle.getLocked())
              styles.add(ExcelDump.LOCKED);

           Expr[] styleContents =
           new Expr[styles.size() + 1];
           styleContents[0] = contents;
           int i = 1;
           for (Expr s : styles)
           {
               styleContents[i++] = s;
           }

           return new Expr(ExcelDump.STYLE, styleContents);
      }

      private void addBorders(CellStyle cellStyle,
                                          Collection<Expr> styles)
       {
          int border = 0;

           if (cellStyle.getBorderTop() != BorderStyle.NONE)
              border |= 1;
           if (cellStyle.getBorderLeft() != BorderStyle.NONE)
              border |= 2;
           if (cellStyle.getBorderBottom() != BorderStyle.NONE)
              border |= 4;
           if (cellStyle.getBorderRight() != BorderStyle.NONE)
              border |= 8;

          if (border != 0)
             addRule(ExcelDump.FRAME, border, styles);
      }

      private void addAlignments(CellStyle style,
                                             Collection<Expr> c)
       {
          Expr[] alignments = new Expr[2];
          int numAutomatic = 0;
           // not going to add rules that specify just automatic
         switch (style.getAlignment())
          {
              case LEFT: alignments[0] = ExcelDump.LEFT;  break;
              case CENTER: // fall through
              case CENTER_SELECTION: alignments[0] = ExcelDump.CENTER;  break;
              case RIGHT: alignments[0] = ExcelDump.RIGHT; break;
              case JUSTIFY: alignments[0] = ExcelDump.ALL;  break;
              case FILL: alignments[0] = ExcelDump.FULL; break;
              default: alignments[0] = ExcelDump.AUTOMATIC;  numAutomatic++; break;
          }

         switch (style.getVerticalAlignment())
          {
              case TOP:  alignments[1] =  ExcelDump.TOP;  break;
              case CENTER:  alignments[1] =  ExcelDump.CENTER;  break;
              case JUSTIFY:  alignments[1] =  ExcelDump.ALL;  break;
              case BOTTOM: alignments[1] = ExcelDump.BOTTOM;  break;
              default: alignments[1] = ExcelDump.AUTOMATIC;  numAutomatic++; break;
          }

          if (numAutomatic < 2)
          {
              addRule(ExcelDump.ALIGNMENT,
                        new Expr(Expr.SYM_LIST, alignments), c);
          }
      }

      private void addFont(Cell cell, CellStyle style,
                                       Collection<Expr> c)
       {
           Workbook workbook = cell.getSheet().getWorkbook();
           Font font = workbook.getFontAt(style.getFontIndex());

           addRule(ExcelDump.FONT_FAMILY, font.getFontName(), c);
           addRule(ExcelDump.FONT_SIZE, font.getFontHeight() / (double) Font.TWIPS_PER_POINT, c);

          short colorCode = font.getColor();
           Expr color = null;

          if (colorCode == HSSFColor.HSSFColorPredefined.RED.getIndex())
          {
              color = ExcelDump.RED;
          }
          else if (font instanceof XSSFFont)
          {
              XSSFColor col = ((XSSFFont)font).getXSSFColor();
              byte[] rgb = col == null ? null : col.getRGB();
              if (rgb != null && rgb.length > 0)
             {
                 Expr[] colorVals = new Expr[rgb.length];
                 int i = rgb.length;
                 while (i-- > 0)
                {
                    colorVals[i] = new Expr ((0xFF & rgb[i]) / 255.0);
                }
                 color = new Expr(ExcelDump.RGBCOLOR, colorVals);
             }
              else
             {
                 HSSFColor o = indexedColors().get((int)colorCode);
                 if (o != null)
                 {
                     color = ExcelReader.toExpr(o);
                 }
             }
          }
          else if (colorCode != Font.COLOR_NORMAL &&
                     workbook instanceof HSSFWorkbook)
         {
             HSSFColor colorObj =
              ((HSSFWorkbook)workbook).getCustomPalette().getColor(colorCode);

             color = ExcelReader.toExpr(colorObj);
         }

         if (color != null)
          {
              c.add(color);
          }

          if (font.getBold())
          {
              c.add(ExcelDump.BOLD);
          }

          if (font.getItalic())
          {
              c.add(ExcelDump.ITALIC);
         }

          if (font.getUnderline() != Font.U_NONE)
          {
              c.add(ExcelDump.UNDERLINED);
          }

          if (font.getStrikeout())
          {
              c.add(ExcelDump.STRIKETHROUGH);
         }
      }

      /**
       * Makes an Expr of the form RULE[ITEM_SIZE, {widthInChars, heightInLinesOfText}]
       *
       * @param cell The cell we're interrogating
       *
       * @return An Expr
       */

      private Expr sizeRule(Cell cell)
       {
           double height = cell.getRow().getHeightInPoints();
           double width  =
              cell.getSheet().getColumnWidth(cell.getColumnIndex());
           width /= 256.0;

          // width is now in characters

         short fontHeight =
              cell.getSheet().
              getWorkbook().
              getFontAt(cell.getCellStyle().getFontIndex()).
              getFontHeight();

          height /= fontHeight / (double) Font.TWIPS_PER_POINT;

          return
           rule(ExcelDump.ITEM_SIZE,
                  new Expr(Expr.SYM_LIST, new Expr[] {new Expr(width), new Expr(height)}));
      }

   }

   private InputStream inStream = null;
   private Workbook workbook;

   private boolean isDisposed = false;

   public ExcelReader(String fn)
   {
       try{
          inStream = KernelStreams.newFileInputStream(fn);
           workbook = WorkbookFactory.create(inStream);
      }
       catch (FileNotFoundException e)
      {
          ExcelDump.debugException(e);
          StdLink.getLink().message("Import::fnfnd", fn);
          workbook = null;
      }
       catch (IOException | EncryptedDocumentException e)
      {
          handleException(e, inStream);
      }
   }

   private void handleException(Exception e, InputStream in)
   {
       ExcelDump.debugException(e);
       workbook = null;
      inStream = null;
      issueMessage();
       if (in != null)
      {
          try
         {
              in.close();
          }
          catch (IOException e1)
         {
             ExcelDump.debugException(e1);
         }
      }
   }

   public ExcelWriter.ExcelFormat getExcelFormat()
   {
       return workbook instanceof XSSFWorkbook ? ExcelWriter.ExcelFormat.XSSF : ExcelWriter.ExcelFormat.HSSF;
   }

   private void issueMessage()
   {
       issueMessage(StdLink.getLink());
   }

   /**
    * Reports a format error for the current workbook format.
    *
    * @param link The link to send the message on.
    */

   private void issueMessage(KernelLink link)
   {
       link.message("Import::fmterr", getExcelFormat().toString());
   }


   public ExcelReader(InputStream s)
   {
       inStream = s.markSupported() ? s : new PushbackInputStream(s);
       try
      {
          workbook = WorkbookFactory.create(inStream);
      }
       catch (IOException | EncryptedDocumentException e)
      {
         handleException(e, null);
      }
   }

   protected void finalize()
   throws Throwable
   {
       dispose();
       super.finalize();
   }

   public void dispose()
   {
       isDisposed = true;
       if (inStream != null)
      {
          try
         {
              try
              {
                  workbook.close();
              }
              finally
              {
                  inStream.close();
                  inStream = null;
              }
          }
          catch (IOException e)
         {
             ExcelDump.debugException(e);
         }
      }
   }

   private void checkDisposed()
   {
       if (isDisposed)
      {
          throw new IllegalStateException(this + "has been disposed");
      }
   }

   /**
    * Retrieves the names of the sheets in the workbook as an Expr.
    *
    * @return an Expr of type SYM_LIST
    */

   public Expr getNames()
   {
       checkDisposed();
       if (workbook == null)
      {
          return ExcelDump.FAILED;
      }
       int num = workbook.getNumberOfSheets();

       Expr names[] = new Expr[num];
       int i;
       for (i = 0; i < num; i++)
      {
          names[i] = new Expr(workbook.getSheetName(i));
      }

       return new Expr(Expr.SYM_LIST, names);
   }

   /**
    * Tries to read an workbook as {sheet1, sheet2, ...}
    *
    * @param wantFormulas Set to true if we want to retrieve the underlying formulas
    *                     instead of just literal data.
    * @param groupCells   set to true if we want group merged cells and
    *                     have overlapping cell entries replaced by span markers.
    * @param addFormat    set to true if we want cells wrapped with their style.
    *
    * @return the book as an Expr.
    */

   public Expr read(boolean wantFormulas, boolean groupCells, boolean addFormat)
   {
       checkDisposed();
      if (workbook == null)
      {
          return ExcelDump.FAILED;
      }
       int num = workbook.getNumberOfSheets();

       KernelLink link = StdLink.getLink();

       Expr[] sheets = new Expr[num];
       for (int i = num; i-- > 0;)
       {
           if (link.wasInterrupted())
          {
              return ExcelDump.NULL;
          }
           sheets[i] = readSheet(workbook.getSheetAt(i), wantFormulas,
                                 groupCells, addFormat);
       }

       return new Expr(Expr.SYM_LIST, sheets);
   }

   /**
    * Tries to read an sheet and returns a List of List of cellcontents.
    *
    * @param name         The name of the sheet
    * @param wantFormulas Set to true if we want to retrieve the underlying formulas
    *                     instead of just literal data.
    * @param groupCells   set to true if we want group merged cells and
    *                     have overlapping cell entries replaced by span markers.
    *
    * @return the sheet as an Expr.
    */

   public Expr read(String name, boolean wantFormulas, boolean groupCells)
   {
       checkDisposed();
      if (workbook == null)
      {
          return ExcelDump.FAILED;
      }
       Sheet sheet = ExcelDump.getSheet(workbook, name, "Import");
       if (sheet == null)
      {
          return ExcelDump.FAILED;
      }
       return readSheet(sheet, wantFormulas, groupCells, false);
   }

   /**
    * Tries to read an sheet and returns a List of List of cellcontents.
    *
    * @param index        The index of the sheet
    * @param wantFormulas Set to true if we want to retrieve the underlying formulas
    *                     instead of just literal data.
    * @param groupCells   set to true if we want group merged cells and
    *                     have overlapping cell entries replaced by span markers.
    *
    * @return the sheet as an Expr.
    */

   public Expr read(int index, boolean wantFormulas, boolean groupCells)
   {
      if (workbook == null)
      {
          return ExcelDump.FAILED;
      }
       int num = workbook.getNumberOfSheets();
       if (index < 0)
      {
          index = num + index;
      }
       Sheet sheet = ExcelDump.getSheet(workbook, index, "Import");
       if (sheet == null)
      {
          return ExcelDump.FAILED;
      }
       return readSheet(sheet, wantFormulas, groupCells, false);
   }

   /**
    * Reads an sheet into an Expr, a list of rows cast as Expr.
    *
    * @param sheet        The sheet
    * @param wantFormulas Set to true if we want to retrieve the underlying formulas
    *                     instead of just literal data.
    * @param groupCells   set to true if we want group merged cells and
    *                     have overlapping cell entries replaced by span markers.
    * @param addFormats   set to true if we want cells wrapped with their style.
    *
    * @return the sheet as an Expr.
    */

   private Expr readSheet(Sheet sheet, boolean wantFormulas,
           boolean groupCells, boolean addFormats)
   {
       if (sheet.getPhysicalNumberOfRows() == 0)
      {
          return ExcelDump.EMPTY_LIST;
      }
       int first = sheet.getFirstRowNum();
       int num = sheet.getLastRowNum();

       Expr rows[] = new Expr[num + 1];

       KernelLink link;

       CellContentManager ccm =
        groupCells ? new CellGroupManager(sheet)
                                 : DefaultCellContentManager.getInstance();

      if (addFormats)
       {
           ccm = new CellFormatManager(ccm);
       }

      link = StdLink.getLink();

         int i;
       for (i = 0; i < first; i++)
       {
           rows[i] = ExcelDump.EMPTY_LIST;
      }
       while (i <= num)
      {
          if (link.wasInterrupted())
          {
              return ExcelDump.NULL;
          }
          Row row = sheet.getRow(i);

          rows[i++] = row == null ? ExcelDump.EMPTY_LIST :
                                                readRow(row, wantFormulas, ccm);
      }

       return new Expr(Expr.SYM_LIST, rows);
   }

   /**
    * Reads a row into a list of cell contents
    *
    * @param row          the POI row to read.
    * @param wantFormulas Explained in readSheet
    * @param ccm          the CellContentManager to read with
    *
    * @return the row as an Expr list
    */

   private Expr readRow(Row row, boolean wantFormulas, CellContentManager ccm)
   {
       int num = row.getLastCellNum();

       if (num < 0)
      {
          return ExcelDump.EMPTY_LIST;
      }

       Expr[] retVal = new Expr[num];

       for (int i = 0; i < num; i++)
       {
           Cell cell = row.getCell(i);
           if (cell == null)
          {
              Object e = ccm.getContents(i, row.getRowNum(), ExcelDump.NULL);
              retVal[i] = e instanceof Expr ? (Expr) e : new Expr(e.toString());
          }
           else
          {
              retVal[i] = readCell(cell, wantFormulas, ccm);
          }
      }

       return new Expr(Expr.SYM_LIST, retVal);
   }

   private Expr readCell(Cell cell, boolean wantFormulas, CellContentManager ccm)
   {
       Object contents = ccm.getContents(cell, wantFormulas);

       if (!wantFormulas && contents != ExcelDump.NULL)
      {
          Hyperlink link;
          if ((link = cell.getHyperlink()) != null)
         {
             String address = link.getAddress();
              if (link.getType() == HyperlinkType.DOCUMENT)
              {
                  address = "spreadsheet://" + address;
             }
              contents =
               new Expr(ExcelDump.HYPERLINK,
                          new Expr[] { toExpr(contents),
                                       new Expr(address) });
         }
      }

       return toExpr(contents);
   }

   /**
    * Tries to get access to the images of a workbook.
    *
    * @return all the images as ordinary Expr strings.
    */

   public Expr readImages()
   {
       checkDisposed();
      if (workbook == null)
      {
          return ExcelDump.FAILED;
      }

      KernelLink link = StdLink.getLink();

      List<? extends PictureData> lst = workbook.getAllPictures();

      int i = 0, num = lst.size();

      Expr[] images = new Expr[num];

      Iterator<? extends PictureData> it = lst.iterator();

      while (it.hasNext())
      {
         if (link.wasInterrupted())
         {
             return ExcelDump.NULL;
         }
         PictureData pict = it.next();
         byte[] data = pict.getData();
         try
         {
             images[i++] = new Expr(new String(data, "ISO-8859-1"));
         }
         catch (UnsupportedEncodingException e)
         {
            ExcelDump.debugException(e);
            issueMessage(link);
          return ExcelDump.FAILED;
         }
      }
       return new Expr(Expr.SYM_LIST, images);
    }

}
