package System.Convert;

/**
 * Finds a workbook's own colour for an RGB colour.
 *
 * @param <T> how the workbook holds a colour
 */
interface ExcelColorManager<T>
{
   /**
    * @param rgb red, green and blue, each from 0 to 1
    */
   T getColor(double[] rgb);
}
