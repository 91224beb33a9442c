/*
 * Tests ExcelReader on one workbook built in memory in both formats. It covers opening from a path
 * and from a stream, the reported format and sheet names, kernel messages and $Failed for missing
 * or unreadable input, and reading values, formulas and merged-cell spans. It also covers style
 * wrapping, single-sheet reads by name or index, embedded image bytes, and refusal after dispose.
 * Results are compared through Expr.toString input form. Kernel messages are captured from
 * standard error, where StdLink prints them as symbol::tag: argument.
 */
package System.Convert;

import static org.junit.jupiter.api.Assertions.*;

import com.wolfram.jlink.Expr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ExcelReaderTest
{
   /**
    * Nine bytes added as a picture. readImages must return them unchanged, and the final 0xFF
    * checks that a high byte survives the trip through a string.
    */
   static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) 0xFF };

   /**
    * Sheet "Data": row 2 holds "a", 2.5, TRUE, a date, =B2*2, #DIV/0!, a blank, a web link and
    * a link inside the book; A3 is styled; B3:C4 are merged. Sheet "Other" holds 7.
    */
   static byte[] book(boolean xlsx) throws IOException
   {
       // Each call builds and serializes a new workbook, so tests never share one.
       try (Workbook wb = xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
            ByteArrayOutputStream out = new ByteArrayOutputStream())
       {
           CreationHelper helper = wb.getCreationHelper();
           Sheet sheet = wb.createSheet("Data");
           // Row index 1 is spreadsheet row 2, so row 1 does not exist, and every sheet read of
           // Data starts with {}.
           Row row = sheet.createRow(1);
           row.createCell(0).setCellValue("a");
           row.createCell(1).setCellValue(2.5);
           row.createCell(2).setCellValue(true);
           Calendar calendar = Calendar.getInstance();
           // clear() zeroes the milliseconds, so the date reads back as exactly 30.0 seconds.
           calendar.clear();
           calendar.set(2024, Calendar.MARCH, 15, 13, 45, 30);
           Cell date = row.createCell(3);
           date.setCellValue(calendar.getTime());
           CellStyle dateStyle = wb.createCellStyle();
           // The format text is kept on the style; wrapsValuesInTheirStyle looks for "yyyy-mm-dd
           // hh:mm" among the date cell's options.
           dateStyle.setDataFormat(helper.createDataFormat().getFormat("yyyy-mm-dd hh:mm"));
           date.setCellStyle(dateStyle);
           row.createCell(4).setCellFormula("B2*2");
           // Stores the cached result of E2, 2.5 × 2 = 5.0, which the values read expects. It runs
           // before F2 is filled, so the error cell is not evaluated.
           helper.createFormulaEvaluator().evaluateAll();
           // An error cell reads back as $Failed in both the values and formulas reads.
           row.createCell(5).setCellErrorValue(FormulaError.DIV0.getCode());
           row.createCell(6).setBlank();
           for (HyperlinkType type : new HyperlinkType[] { HyperlinkType.URL, HyperlinkType.DOCUMENT })
           {
               Cell cell = row.createCell(type == HyperlinkType.URL ? 7 : 8);
               cell.setCellValue("go");
               Hyperlink link = helper.createHyperlink(type);
               link.setAddress(type == HyperlinkType.URL ? "https://example.org/" : "Other!A1");
               cell.setHyperlink(link);
           }

           Cell styled = sheet.createRow(2).createCell(0);
           styled.setCellValue("s");
           CellStyle style = wb.createCellStyle();
           style.setAlignment(HorizontalAlignment.CENTER);
           style.setBorderTop(BorderStyle.THIN);
           style.setBorderRight(BorderStyle.THIN);
           // A hidden style is what makes the reader add Rule[ShowContents, False].
           style.setHidden(true);
           Font font = wb.createFont();
           font.setFontName("Arial");
           font.setFontHeightInPoints((short) 14);
           font.setColor(IndexedColors.RED.getIndex());
           font.setBold(true);
           font.setItalic(true);
           font.setUnderline(Font.U_SINGLE);
           font.setStrikeout(true);
           style.setFont(font);
           styled.setCellStyle(style);
           sheet.getRow(2).createCell(1).setCellValue("m");
           sheet.getRow(2).createCell(2);
           sheet.createRow(3).createCell(2);
           // B3:C4 covers B3 holding "m", an empty C3 and an empty C4. With grouping, C3 becomes
           // SpanFromLeft, B4 SpanFromAbove and C4 SpanFromBoth. Without grouping, those cells
           // read as Null.
           sheet.addMergedRegion(new CellRangeAddress(2, 3, 1, 2));

           wb.createSheet("Other").createRow(0).createCell(0).setCellValue(7);
           // The picture belongs to the workbook and is not placed on any sheet.
           wb.addPicture(PICTURE, Workbook.PICTURE_TYPE_PNG);
           wb.write(out);
           return out.toByteArray();
       }
   }

   static ExcelReader reader(boolean xlsx) throws IOException
   {
       return new ExcelReader(new ByteArrayInputStream(book(xlsx)));
   }

   /** Runs the job and gives what it sent to the kernel as messages. */
   static String messages(Runnable job)
   {
       // Standard error is swapped for a capturing stream and restored in finally, even if the job
       // throws.
       PrintStream err = System.err;
       ByteArrayOutputStream captured = new ByteArrayOutputStream();
       System.setErr(new PrintStream(captured, true));
       try
       {
           job.run();
       }
       finally
       {
           System.setErr(err);
       }
       return captured.toString();
   }

   static void assertAllFailed(ExcelReader reader)
   {
       // A reader that failed to open must answer $Failed to each of these calls rather than
       // throw.
       for (Expr e : new Expr[] { reader.getNames(), reader.read(false, false, false),
                                  reader.read("Data", false, false), reader.readImages() })
           assertEquals(ExcelDump.FAILED, e);
   }

   @ParameterizedTest
   @ValueSource(booleans = { false, true })
   void opensByNameAndFromStreamWithFormatAndNames(boolean xlsx, @TempDir Path dir) throws IOException
   {
       Path file = dir.resolve(xlsx ? "book.xlsx" : "book.xls");
       Files.write(file, book(xlsx));
       // Both constructors are checked on the same bytes, and each reader is disposed afterwards.
       for (ExcelReader reader : List.of(new ExcelReader(file.toString()), reader(xlsx)))
       {
           assertEquals(xlsx ? ExcelWriter.ExcelFormat.XSSF : ExcelWriter.ExcelFormat.HSSF, reader.getExcelFormat());
           assertEquals("{\"Data\", \"Other\"}", reader.getNames().toString());
           reader.dispose();
       }
   }

   @Test
   void missingOrBrokenFilesSendMessagesAndFail(@TempDir Path dir) throws IOException
   {
       String missing = dir.resolve("none.xls").toString();
       ExcelReader[] reader = new ExcelReader[1];
       // A missing file sends Import::fnfnd with the path instead of throwing. The reader is still
       // constructed, so the calls that follow must fail.
       assertEquals("Import::fnfnd: " + missing, messages(() -> reader[0] = new ExcelReader(missing)).trim());
       assertAllFailed(reader[0]);

       Path junk = Files.writeString(dir.resolve("junk.xls"), "not a workbook");
       // A text file named .xls, and raw bytes given as a stream, both report fmterr naming HSSF.
       assertTrue(messages(() -> reader[0] = new ExcelReader(junk.toString())).contains("Import::fmterr: HSSF"));
       assertAllFailed(reader[0]);
       assertTrue(messages(() -> reader[0] = new ExcelReader(
               new ByteArrayInputStream("no".getBytes()))).contains("Import::fmterr: HSSF"));
       assertAllFailed(reader[0]);
   }

   @ParameterizedTest
   @ValueSource(booleans = { false, true })
   void readsValuesFormulasAndSpans(boolean xlsx) throws IOException
   {
       ExcelReader reader = reader(xlsx);
       String data = "{}, {\"a\", 2.5, True, DateObject[{2024, 3, 15, 13, 45, 30.0}], 5.0, $Failed, Null, "
               + "Hyperlink[\"go\", \"https://example.org/\"], Hyperlink[\"go\", \"spreadsheet://Other!A1\"]}, ";
       // Rows are not padded to a common width. Row 2 has nine entries, rows 3 and 4 have three,
       // and the absent row 1 is {}. Sheet Other's 7 reads as the real 7.0.
       assertEquals("{{" + data + "{\"s\", \"m\", Null}, {Null, Null, Null}}, {{7.0}}}",
               reader.read(false, false, false).toString());
       // With wantFormulas, only E2 gives its formula text. Every other cell is Null, including
       // constants such as Other's 7.
       assertEquals("{{{}, {Null, Null, Null, Null, \"B2*2\", $Failed, Null, Null, Null}, "
               + "{Null, Null, Null}, {Null, Null, Null}}, {{Null}}}", reader.read(true, false, false).toString());
       assertEquals("{{" + data + "{\"s\", \"m\", SpanFromLeft}, {Null, SpanFromAbove, SpanFromBoth}}, {{7.0}}}",
               reader.read(false, true, false).toString());
   }

   @ParameterizedTest
   @ValueSource(booleans = { false, true })
   void wrapsValuesInTheirStyle(boolean xlsx) throws IOException
   {
       // Sheet 0, third row (A3, since row 1 is {}), first cell.
       Expr styled = reader(xlsx).read(false, false, true).args()[0].args()[2].args()[0];
       List<Expr> args = Arrays.asList(styled.args());
       assertEquals(ExcelDump.STYLE, styled.head());
       assertEquals(new Expr("s"), args.get(0));
       // "Locked" appears although the style never set it, because new POI styles are locked by
       // default. Bottom is the vertical alignment the style keeps by default.
       for (String rule : new String[] { "Rule[Alignment, {Center, Bottom}]", "Rule[Frame, 9]",
               "Rule[FontFamily, \"Arial\"]", "Rule[FontSize, 14.0]", "Red", "Bold", "Italic", "Underlined",
               "StrikeThrough", "Rule[ShowContents, False]", "Locked" })
           assertTrue(args.stream().anyMatch(e -> e.toString().equals(rule)), rule + " in " + styled);
       // Only the presence of ItemSize is checked, not its value.
       assertTrue(args.stream().anyMatch(e -> e.toString().startsWith("Rule[ItemSize, {")), styled.toString());

       // D2, the date cell, carries its number format string among its style options.
       Expr date = reader(xlsx).read(false, false, true).args()[0].args()[1].args()[3];
       assertTrue(Arrays.asList(date.args()).contains(new Expr("yyyy-mm-dd hh:mm")), date.toString());
   }

   @Test
   void readsOneSheetByNameOrIndex() throws IOException
   {
       ExcelReader reader = reader(true);
       assertEquals("{{7.0}}", reader.read("Other", false, false).toString());
       // Index 0 and the name "Data" must give equal results.
       assertEquals(reader.read("Data", true, true), reader.read(0, true, true));
       // A negative index counts from the end, so −1 is the last sheet, "Other".
       assertEquals("{{7.0}}", reader.read(-1, false, false).toString());
       assertEquals("Import::nosheet: Nope", messages(() -> assertEquals(ExcelDump.FAILED,
               reader.read("Nope", false, false))).trim());
       assertEquals("Import::nosheet: 2", messages(() -> assertEquals(ExcelDump.FAILED,
               reader.read(2, false, false))).trim());
       // −3 reaches past the first of two sheets and fails. The message is not checked here.
       assertEquals(ExcelDump.FAILED, reader.read(-3, false, false));
   }

   @ParameterizedTest
   @ValueSource(booleans = { false, true })
   void readsImageBytes(boolean xlsx) throws IOException
   {
       Expr images = reader(xlsx).readImages();
       assertEquals(1, images.length());
       // Each byte arrives as one character, and ISO-8859-1 maps characters 0–255 back to the same
       // byte values.
       assertArrayEquals(PICTURE, images.args()[0].asString().getBytes("ISO-8859-1"));
   }

   @Test
   void disposedReaderRefusesReads() throws IOException
   {
       ExcelReader reader = reader(false);
       reader.dispose();
       // After dispose, reads throw IllegalStateException instead of returning $Failed.
       assertThrows(IllegalStateException.class, reader::getNames);
       assertThrows(IllegalStateException.class, () -> reader.read(false, false, false));
       assertThrows(IllegalStateException.class, () -> reader.read("Data", false, false));
       assertThrows(IllegalStateException.class, reader::readImages);
   }
}
