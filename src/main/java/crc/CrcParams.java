/*
 * Holds one CRC model's settings in public mutable fields; the constructor takes them as name,
 * width, poly, init, reflectIn, reflectOut, xorOut, check, which is not the field order.
 */
package crc;

public class CrcParams {
   public String name;
   public long check;
   public long init;
   public long poly;
   public boolean reflectIn;
   public boolean reflectOut;
   public long xorOut;
   public int width;

   public CrcParams(String name, int width, long poly, long init, boolean reflectIn, boolean reflectOut, long xorOut, long check) {
      this.name = name;
      this.check = check;
      this.init = init;
      this.poly = poly;
      this.reflectIn = reflectIn;
      this.reflectOut = reflectOut;
      this.xorOut = xorOut;
      this.width = width;
   }
}
