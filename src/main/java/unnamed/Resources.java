/*
 * Loads resource entries and turns them into images, text, streams and save records. An entry is
 * read whole into the shared entryData buffer and kept there until another id is requested, so
 * streams and decodes over it stay valid only until the next loadEntry. Image decoding falls back
 * to a 4x4 placeholder on failure. Paletted PNGs are recolored by rewriting the PLTE chunk and its
 * CRC in the buffer, decoding, then putting the saved bytes back. init must run first: it
 * allocates the buffers, the placeholder and the CRC table in steps, each gated by
 * GameStateMachine.tryLoadStep.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class Resources {
   public static byte[] workBuffer;
   /**
    * Holds the most recently loaded entry; an entry must fit its 34816 bytes.
    */
   private static byte[] entryData;
   private static int entryOffset;
   private static int entryLength;
   /**
    * Id whose bytes are currently in entryData; set only after a successful read.
    */
   private static int loadedId;
   private static long[] crcTable;
   private static GameImage placeholderImage;
   static Point tempPoint;
   static Point2 tempVector;
   static Rect tempRect;
   static ByteBuffer textBuffer = new ByteBuffer(2048);
   /**
    * Shared target for text loads, so text returned from it is overwritten by the next shared
    * load.
    */
   private static ByteBuffer sharedText = new ByteBuffer(2048);
   static ByteBuffer spaceText = new ByteBuffer(" ");
   private static byte[] textTableData = null;

   static {
      new ByteBuffer("");
   }

   static final void init() {
      // An exception in any step reports GameStateMachine.loadFailed instead of propagating.
      if(GameStateMachine.tryLoadStep()) {
         try {
            workBuffer = new byte[8192];
            entryData = new byte[34816];
            (placeholderImage = createImage(4, 4)).getGraphics().setColor(16711935);
            placeholderImage.getGraphics().drawRect(0, 0, 3, 3);
            tempPoint = new Point();
            new Point();
            tempVector = new Point2();
            new Rect();
            tempRect = new Rect();
            Cache.checkpoint();
         } catch (Exception e) {
            GameStateMachine.loadFailed();
         }
      }

      if(GameStateMachine.tryLoadStep()) {
         try {
            textTableData = read(9);
            Cache.checkpoint();
         } catch (Exception e) {
            GameStateMachine.loadFailed();
         }
      }

      if(GameStateMachine.tryLoadStep()) {
         try {
            GraphicsPlatform.setup(textTableData);
            // The raw table is needed only for setup, so the reference is dropped afterwards.
            textTableData = null;
            Cache.checkpoint();
         } catch (Exception e) {
            GameStateMachine.loadFailed();
         }
      }

      if(GameStateMachine.tryLoadStep()) {
         try {
            GraphicsPlatform.setup(1);
            Cache.checkpoint();
         } catch (Exception e) {
            GameStateMachine.loadFailed();
         }
      }

      // CRC-32 lookup table for rewriting PNG chunk checksums
      if(GameStateMachine.tryLoadStep()) {
         try {
            crcTable = new long[256];

            // Each entry shifts the byte right eight times, XORing in the reflected polynomial
            // whenever the low bit was set; entry 0 stays 0.
            for(int index = 0; index < 256; ++index) {
               long value = index;

               for(int bit = 0; bit < 8; ++bit) {
                  if((value & 1L) != 0L) {
                     value = 3988292384L ^ value >> 1;
                  } else {
                     value >>= 1;
                  }
               }

               crcTable[index] = value;
            }

            Cache.checkpoint();
         } catch (Exception e) {
            GameStateMachine.loadFailed();
         }
      }

   }

   static final void appendText(int id, ByteBuffer target) {
      GraphicsPlatform.load(id, sharedText);
      target.append(sharedText);
   }

   public static final ByteBuffer loadText(int id) {
      return GraphicsPlatform.load(id, null);
   }

   public static final ByteBuffer loadTextShared(int id) {
      GraphicsPlatform.load(id, sharedText);
      return sharedText;
   }

   /**
    * Clears target first, so it ends up holding only the loaded text.
    */
   public static final ByteBuffer loadTextInto(int id, ByteBuffer target) {
      GraphicsPlatform.load(id, sharedText);
      target.setLength(0);
      target.append(sharedText);
      return target;
   }

   private static final void loadEntry(int id, boolean hasHeader) {
      try {
         // A repeat request for the loaded id reuses the buffer without reading again.
         if(loadedId != id) {
            ResourceReader reader;
            entryLength = (reader = new ResourceReader(id)).length();
            reader.read(entryData, 0, entryLength);
            // A header entry skips its first two bytes, for example 500 read bytes become offset
            // 2, length 498.
            if(hasHeader) {
               entryLength -= 2;
               entryOffset = 2;
            } else {
               entryOffset = 0;
            }

            reader.close();
            loadedId = id;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Out-of-memory errors and other exceptions both yield the shared placeholder instead of
    * propagating.
    */
   private static GameImage decodeImage(byte[] data, int offset, int length) {
      GameImage image;
      try {
         try {
            Cache.checkpoint();
            image = GraphicsPlatform.createImage(data, offset, length);
         } catch (OutOfMemoryError e) {
            image = placeholderImage;
         }
      } catch (Exception e) {
         image = placeholderImage;
      }

      return image;
   }

   public static final GameImage createImage(int width, int height) {
      GameImage image;
      try {
         Cache.checkpoint();
         image = GraphicsPlatform.createImage(width, height);
      } catch (OutOfMemoryError e) {
         image = placeholderImage;
      }

      return image;
   }

   public static final GameImage loadSprite(int id) {
      loadEntry(id, false);
      return decodeImage(entryData, entryOffset, entryLength);
   }

   // Replaces the PNG palette (PLTE chunk) in place, decodes the image and restores the original bytes.
   private static final GameImage loadPngWithPalette(int id, byte[] palette, int paletteOffset, int tint) {
      GameImage image = null;
      // Palette-driven loads treat the entry as having a two-byte header.
      loadEntry(id, palette != null);
      byte[] data = entryData;
      int start = entryOffset;
      int length = entryLength;
      int pos = start;

      int plteIndex;
      while(true) {
         // The scan stops four bytes before the end so the four-byte compare stays in bounds; with
         // no chunk found the method returns null.
         if(pos >= start + length - 4) {
            plteIndex = -1;
            break;
         }

         if(data[pos] == 80 && data[pos + 1] == 76 && data[pos + 2] == 84 && data[pos + 3] == 69) {
            plteIndex = pos;
            break;
         }

         ++pos;
      }

      int chunkPos = plteIndex;
      if(plteIndex >= 0) {
         // The low 16 bits of the big-endian chunk length sit just before the type bytes; a
         // 48-byte chunk gives 16 colors.
         int colorCount = ((entryData[chunkPos - 2] & 255) << 8 | entryData[chunkPos - 1] & 255) / 3;
         int chunkStart = chunkPos;
         int backupOffset = 0;
         byte[] backup;
         // The saved bytes go after the entry inside the work buffer when they fit, else into a
         // new array; a separate entry buffer uses the work buffer from its start.
         if(entryData == workBuffer) {
            if(entryLength + colorCount < 8192) {
               backup = workBuffer;
               backupOffset = entryLength;
            } else {
               backup = new byte[colorCount];
            }
         } else {
            backup = workBuffer;
         }

         chunkPos += 4;

         int index;
         for(index = 0; index < colorCount; ++index) {
            // With a palette the first colorCount data bytes are read as indices; without one,
            // every third byte is read as a gray level.
            backup[backupOffset + index] = entryData[chunkPos + (palette != null?index:index * 3)];
         }

         for(index = 0; index < colorCount; ++index) {
            int level = backup[backupOffset + index] & 255;
            // Each level picks an RGB triple from the palette or scales the tint's channels; level
            // 200 with a red of 128 gives 200*128>>8 = 100.
            if(palette != null) {
               entryData[chunkPos++] = palette[paletteOffset + level * 3];
               entryData[chunkPos++] = palette[paletteOffset + level * 3 + 1];
               entryData[chunkPos++] = palette[paletteOffset + level * 3 + 2];
            } else {
               entryData[chunkPos++] = (byte)((level & 255) * (tint >> 16) >> 8);
               entryData[chunkPos++] = (byte)((level & 255) * (tint >> 8 & 255) >> 8);
               entryData[chunkPos++] = (byte)((level & 255) * (tint & 255) >> 8);
            }
         }

         // The CRC covers the type bytes and the rewritten RGB data, so 16 colors gives 52 bytes
         // with the checksum written big-endian right after them.
         int crcLength = 4 + colorCount * 3;
         long crc = 4294967295L;

         for(index = 0; index < crcLength; ++index) {
            crc = crcTable[(int)((crc ^ entryData[chunkStart + index]) & 255L)] ^ crc >> 8;
         }

         int crcValue = (int)(crc ^ 4294967295L);
         int crcPos = chunkStart + crcLength;
         entryData[crcPos] = (byte)(crcValue >> 24);
         entryData[crcPos + 1] = (byte)(crcValue >> 16);
         entryData[crcPos + 2] = (byte)(crcValue >> 8);
         entryData[crcPos + 3] = (byte)crcValue;
         Cache.checkpoint();
         image = decodeImage(entryData, entryOffset, entryLength);
         Cache.checkpoint();
         int restorePos = chunkStart + 4;

         // Restores the bytes at the positions they were read from, so a later call on the cached
         // entry reads the same levels again.
         for(index = 0; index < colorCount; ++index) {
            entryData[restorePos] = backup[backupOffset + index];
            restorePos += palette != null?1:3;
         }
      }

      return image;
   }

   public static final GameImage loadPngPalette(int id, byte[] palette, int paletteOffset) {
      return loadPngWithPalette(id, palette, paletteOffset, 0);
   }

   public static final GameImage loadPngTinted(int id, int tint) {
      return loadPngWithPalette(id, null, 0, tint);
   }

   /**
    * Copies the w*h region's pixels out of src and builds a new image from them.
    */
   public static final GameImage cropImage(GameImage src, int x, int y, int w, int h) {
      int[] pixels = new int[w * h];
      src.image.getRGB(pixels, 0, w, x, y, w, h);
      return GraphicsPlatform.createImage(pixels, w, h, 256);
   }

   /**
    * target must hold the whole resource; 0 is returned on failure.
    */
   public static final int readBytes(int id, byte[] target, int capacity) {
      try {
         ResourceReader reader;
         int length = (reader = new ResourceReader(id)).length();
         reader.skip(0L);
         int read = reader.read(target, 0, length);
         reader.close();
         return read;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Returns an array sized exactly to the resource, or null on failure.
    */
   static final byte[] read(int id) {
      try {
         ResourceReader reader;
         byte[] data = new byte[(reader = new ResourceReader(id)).length()];
         reader.read(data, 0, data.length);
         reader.close();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   public static final int sizeOf(int id) {
      try {
         ResourceReader reader;
         int length = (reader = new ResourceReader(id)).length();
         reader.close();
         return length;
      } catch (Exception e) {
         return 0;
      }
   }

   static final void readText(DataInputStream stream, ByteBuffer target, int length) throws IOException {
      target.setLength(length);
      for(int i = 0; i < length; ++i) {
         target.setCharAt(i, (char)stream.readUnsignedByte());
      }
   }

   /**
    * The stream reads the shared entry buffer, so it must be consumed before the next entry load.
    */
   public static final DataInputStream openStream(int id) {
      try {
         loadEntry(id, false);
         return new DataInputStream(new ByteArrayInputStream(entryData, entryOffset, entryLength));
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Stores an exact-length copy of the first length bytes of data; false on any exception.
    */
   private static boolean writeRecord(int id, byte[] data, int offset, int length) {
      try {
         byte[] copy = new byte[length];
         System.arraycopy(data, 0, copy, 0, length);
         GraphicsPlatform.store(id, copy);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * target must be at least as long as the stored record; 0 is returned when the read fails.
    */
   static final int readRecord(int id, byte[] target, int capacity) {
      int length = 0;

      try {
         byte[] stored;
         length = (stored = GraphicsPlatform.read(id)).length;
         System.arraycopy(stored, 0, target, 0, length);
      } catch (Exception e) {
         ;
      }

      return length;
   }

   static final boolean deleteRecord(int id) {
      try {
         GraphicsPlatform.delete(id);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * True when record 16 is absent.
    */
   static final boolean hasNoSave() {
      return !GraphicsPlatform.isPresent(16)?true:false;
   }

   static final boolean saveRecord(int id, byte[] data, int length) {
      return writeRecord(id, data, 0, length);
   }
}
