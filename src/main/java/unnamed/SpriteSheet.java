package unnamed;

public final class SpriteSheet {
   int originX;
   int originY;
   int frameWidth;
   int frameHeight;
   int frameCount;
   ByteBuffer image;
   Cell[] frames;
   int flags = 0;

   public SpriteSheet(ByteBuffer source, int originX, int originY, Cell[] cells, int frameWidth, int frameHeight, int frameCount, int flags) {
      this.image = source.copy();
      this.originX = originX;
      this.originY = originY;
      this.frames = new Cell[11];
      System.arraycopy(cells, 0, this.frames, 0, cells.length);
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.frameCount = frameCount;
      this.flags = flags;
   }
}
