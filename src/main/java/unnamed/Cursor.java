/*
 * Draws a small square marker for a unit: a black box with a colored outline, a dot whose corner
 * is picked by the step, and, while BattleEngine.passAiming is set, a triangle chosen by the
 * marker. Marker 5 gets an exclamation mark instead of a triangle. setState positions and colors
 * the marker; paint draws only while it is active.
 */
package unnamed;

public final class Cursor {
   private boolean active;
   private int marker;
   private Point position;
   private int color;
   private int step;
   /**
    * Four triangles, each three x,y vertices relative to the box corner; with passAiming on, the
    * marker must be 0 to 3 or 5.
    */
   private static int[][][] arrowShapes = new int[][][]{{{5, 2}, {9, 7}, {1, 7}}, {{2, 5}, {7, 9}, {7, 1}}, {{8, 5}, {3, 9}, {3, 1}}, {{5, 8}, {9, 3}, {1, 3}}};
   /**
    * Holds an x,y pair per step and must be filled before paint runs.
    */
   static int[] stepOffsets;

   public Cursor(int marker) {
      this.marker = 0;
      this.marker = marker;
      this.position = new Point();
      this.color = 255245;
      this.step = 0;
      this.active = false;
   }

   final void setActive(boolean active) {
      this.active = active;
   }

   final void setState(int step, int colorMode, int x, int y) {
      this.step = step;
      // Shifts the given point so the box sits around it.
      this.position.x = x - 5;
      this.position.y = y - 3;
      if(colorMode == 0) {
         this.color = 255245;
      } else if(colorMode == 1) {
         this.color = 14214403;
      } else {
         this.color = 15274020;
      }

   }

   final void paint(GraphicsWrapper g) {
      if(this.active) {
         // Pairs are stored flat, so step 2 reads indices 4 and 5.
         int offsetIndex = this.step << 1;
         g.setColor(0);
         // The fill sits inside the 10 px outline drawn next.
         g.fillRect(this.position.x + 1, this.position.y + 1, 9, 9);
         g.setColor(this.color);
         g.drawRect(this.position.x, this.position.y, 10, 10);
         int dotX = this.position.x + stepOffsets[offsetIndex];
         int dotY = this.position.y + stepOffsets[offsetIndex + 1];
         g.graphics.fillArc(dotX, dotY, 5, 5, 0, 360);
         if(BattleEngine.passAiming && this.marker != 5) {
            int[][] shape = arrowShapes[this.marker];
            int x1 = this.position.x + shape[0][0];
            int y1 = this.position.y + shape[0][1];
            int x2 = this.position.x + shape[1][0];
            int y2 = this.position.y + shape[1][1];
            int x3 = this.position.x + shape[2][0];
            int y3 = this.position.y + shape[2][1];
            g.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
         }

         // marker 5 is drawn as an exclamation mark
         if(this.marker == 5) {
            g.drawLine(this.position.x + 5, this.position.y + 2, this.position.x + 5, this.position.y + 6);
            g.drawLine(this.position.x + 5, this.position.y + 8, this.position.x + 5, this.position.y + 8);
         }

      }
   }
}
