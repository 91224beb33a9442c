// Stand-in for the kernel, which can't be had here: it does what the kernel does with the
// converter on one workbook and prints each result in input form, one labelled line each.
// Usage: FILE [SHEET]; FILE "-" reads the workbook from standard input; SHEET is a name or an
// index counted from 0, negative from the end.
package com.wolfram.importexport.kernel;

import System.Convert.ExcelReader;
import System.Convert.ExcelReaderInterface;
import com.wolfram.jlink.Expr;

public class Kernel
{
    public static void main(String[] args)
    {
        if (args.length < 1 || args.length > 2)
        {
            System.err.println("usage: Kernel FILE|- [SHEET]");
            System.exit(2);
        }
        ExcelReaderInterface reader = args[0].equals("-") ? new ExcelReader(System.in) : new ExcelReader(args[0]);
        System.out.println("format: " + reader.getExcelFormat());
        System.out.println("names: " + reader.getNames());
        if (args.length == 1)
        {
            System.out.println("values: " + reader.read(false, false, false));
            System.out.println("formulas: " + reader.read(true, false, false));
            System.out.println("spans: " + reader.read(false, true, false));
            System.out.println("styles: " + reader.read(false, false, true));
        }
        else
        {
            Integer index = null;
            try
            {
                index = Integer.valueOf(args[1]);
            }
            catch (NumberFormatException e)
            {
                // a sheet name
            }
            for (boolean[] how : new boolean[][] { { false, false }, { true, false }, { false, true } })
            {
                Expr sheet = index != null ? reader.read(index, how[0], how[1]) : reader.read(args[1], how[0], how[1]);
                System.out.println((how[0] ? "formulas: " : how[1] ? "spans: " : "values: ") + sheet);
            }
        }
        Expr images = reader.readImages();
        Expr[] pictures = images.args();
        System.out.println("images: " + (images.listQ() ? String.valueOf(pictures.length) : images.toString()));
        for (int i = 0; i < pictures.length; i++)
            System.out.println("image " + (i + 1) + ": " + pictures[i].asString().length() + " bytes");
        reader.dispose();
    }
}
