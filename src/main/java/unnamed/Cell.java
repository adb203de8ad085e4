package unnamed;

final class Cell {
   short x;
   short y;
   int width;
   int height;
   int tag;

   public Cell(short x, short y, int width, int height, int tag) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.tag = tag;
   }
}
