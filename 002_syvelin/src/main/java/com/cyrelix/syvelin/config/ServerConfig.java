/*
 * Offers two services: a piecewise-linear lookup over a fixed 19-row table, and text encoding that
 * encrypts UTF-8 bytes with ByteCipher and encodes the result with TextCodec. interpolateX and
 * interpolateY find the row pair around |distance| with findSegment, interpolate between them and
 * return the reciprocal of one column. The table is built on the first getTable call and reused.
 * The first encode call reads settings from an ini file under StorageUtil's base directory when it
 * exists, then sets the cipher and IV keys from fixed strings and marks loading done, so later
 * calls skip loading.
 */
package com.cyrelix.syvelin.config;

import com.cyrelix.syvelin.cipher.ByteCipher;
import com.cyrelix.syvelin.codec.TextCodec;
import com.cyrelix.syvelin.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public final class ServerConfig {
   private static String serverHost;
   private static String serverToken;
   private static String serverPath;
   /**
    * Built from StorageUtil.getBaseDir when the class is initialized.
    */
   public static final String tempDir = StorageUtil.getBaseDir() + "temp/";
   /**
    * Set only when a load attempt finishes without throwing; otherwise it stays false and the next
    * encode call loads again.
    */
   private static boolean loaded = false;
   /**
    * Starts at 13 and can only rise, through Math.max, while version lines are read.
    */
   private static int maxJarVersion = 13;
   /**
    * Null until getTable fills it; the rows ascend by distance, and findSegment depends on that
    * order.
    */
   private static ArrayList<TablePoint> interpolationTable = null;
   private static byte[] authKey = null;
   private static byte[] cipherKey = null;
   private static byte[] ivKey = null;
   private static byte[] signKey = null;
   private static byte[] macKey = null;

   /**
    * For distance 7, findSegment returns 2 and the ratio is (7 - 5) / (10 - 5) = 0.4, so x =
    * 110.578 + 0.025 * 0.4 = 110.588 and the result is 1 / 110.588.
    */
   public static double interpolateX(double distance) {
      int segment = findSegment(distance);
      TablePoint point = interpolate(distance, segment);
      return point.x;
   }

   /**
    * The sign is ignored, so distance -7 gives y = 110.902 + (109.643 - 110.902) * 0.4 = 110.3984,
    * and the method returns 1 / 110.3984.
    */
   public static double interpolateY(double distance) {
      int segment = findSegment(distance);
      TablePoint point = interpolate(distance, segment);
      return point.y;
   }

   // Linear interpolation between the table entries segment - 1 and segment; the result holds the reciprocals.
   private static TablePoint interpolate(double distance, int segment) {
      double ratio = (Math.abs(distance) - getTable().get(segment - 1).distance) / (getTable().get(segment).distance - getTable().get(segment - 1).distance);
      double x = getTable().get(segment - 1).x + (getTable().get(segment).x - getTable().get(segment - 1).x) * ratio;
      double y = getTable().get(segment - 1).y + (getTable().get(segment).y - getTable().get(segment - 1).y) * ratio;
      TablePoint result = new TablePoint();
      // Both columns are inverted; at distance 90 the y value is 0.0, so in double arithmetic 1.0
      // / 0.0 is positive infinity.
      result.x = 1.0D / x;
      result.y = 1.0D / y;
      return result;
   }

   // Index of the first table entry whose distance reaches |distance|, never below 1 so a previous entry exists.
   private static int findSegment(double distance) {
      // Distance 0 matches index 0, which is raised to 1, so the first pair is used with ratio 0;
      // distance exactly 5 also gives 1, with ratio 1.
      for(int index = 0; index < getTable().size(); ++index) {
         if(getTable().get(index).distance >= Math.abs(distance)) {
            return Math.max(index, 1);
         }
      }

      return 0;
   }

   /**
    * Built on the first call and returned from the cached list after that.
    */
   private static ArrayList<TablePoint> getTable() {
      ArrayList<TablePoint> table;
      if(interpolationTable != null) {
         table = interpolationTable;
      } else {
         interpolationTable = new ArrayList<TablePoint>();
         TablePoint point = new TablePoint();
         point.distance = 0L;
         point.x = 110.569D;
         point.y = 111.322D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 5L;
         point.x = 110.578D;
         point.y = 110.902D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 10L;
         point.x = 110.603D;
         point.y = 109.643D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 15L;
         point.x = 110.644D;
         point.y = 107.553D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 20L;
         point.x = 110.701D;
         point.y = 104.65D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 25L;
         point.x = 110.77D;
         point.y = 100.953D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 30L;
         point.x = 110.85D;
         point.y = 96.49D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 35L;
         point.x = 110.941D;
         point.y = 91.29D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 40L;
         point.x = 111.034D;
         point.y = 85.397D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 45L;
         point.x = 111.132D;
         point.y = 78.85D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 50L;
         point.x = 111.23D;
         point.y = 71.7D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 55L;
         point.x = 111.327D;
         point.y = 63.997D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 60L;
         point.x = 111.415D;
         point.y = 55.803D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 65L;
         point.x = 111.497D;
         point.y = 47.178D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 70L;
         point.x = 111.567D;
         point.y = 38.188D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 75L;
         point.x = 111.625D;
         point.y = 28.904D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 80L;
         point.x = 111.666D;
         point.y = 19.394D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 85L;
         point.x = 111.692D;
         point.y = 9.735D;
         interpolationTable.add(point);
         point = new TablePoint();
         point.distance = 90L;
         point.x = 111.7D;
         point.y = 0.0D;
         interpolationTable.add(point);
         table = interpolationTable;
      }

      return table;
   }

   // Loads the server settings once, then encrypts and encodes the given text.
   public static String encode(String text) throws IOException {
      if(!loaded) {
         Scanner scanner = null;

         try {
            File file = new File(StorageUtil.getBaseDir() + "ShallWeAd_Server.ini");
            if(file.exists()) {
               scanner = new Scanner(file);
               // The first three lines lose fixed prefixes of 6, 5 and 6 characters before
               // trimming; the fourth line is read and ignored.
               serverHost = scanner.nextLine().substring(6).trim();
               serverToken = scanner.nextLine().substring(5).trim();
               serverPath = scanner.nextLine().substring(6).trim();
               scanner.nextLine();
               // The next four lines drop a 13-character prefix and are decoded by TextCodec into
               // the sign, cipher, auth and MAC keys.
               signKey = TextCodec.decode(scanner.nextLine().substring(13).trim());
               cipherKey = TextCodec.decode(scanner.nextLine().substring(13).trim());
               authKey = TextCodec.decode(scanner.nextLine().substring(13).trim());
               macKey = TextCodec.decode(scanner.nextLine().substring(13).trim());

               // Only lines starting "WRJARVER_" count: characters 9 to 11 hold a number that
               // stops the scan when above 13, and otherwise the number from character 13 on may
               // raise maxJarVersion. For "WRJARVER_012 20", 12 passes and the maximum becomes 20.
               readVersions:
               while(true) {
                  while(true) {
                     if(!scanner.hasNextLine()) {
                        break readVersions;
                     }

                     String line = scanner.nextLine();
                     if(line.startsWith("WRJARVER_")) {
                        if(Integer.parseInt(line.substring(9, 12).trim()) > 13) {
                           break readVersions;
                        }

                        maxJarVersion = Math.max(maxJarVersion, Integer.parseInt(line.substring(13).trim()));
                     }
                  }
               }
            }

            // These assignments run after the file section whether or not the file existed, so
            // they replace any cipher key read from it.
            cipherKey = TextCodec.decode("td9P0oiV6uWJPJNhrGm5Pg");
            ivKey = TextCodec.decode("DhI4DXU-P3IKJCZJLD9WDQ==");
            loaded = true;
         } catch (Throwable error) {
            error.printStackTrace();
            Logger.logException(error);
         }

         // Reached whether or not loading threw, so an opened scanner is closed.
         if(scanner != null) {
            scanner.close();
         }
      }

      // Encrypts the UTF-8 bytes with the current cipherKey and ivKey, then encodes the bytes as
      // text with TextCodec.
      return TextCodec.encode(ByteCipher.process(text.getBytes("UTF-8"), cipherKey, ivKey));
   }
}
