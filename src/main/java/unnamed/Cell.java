/*
 * Mutable record of an x, y position with roster slot, route index and unit flags.
 */
package unnamed;

final class Cell {
   short x;
   short y;
   int rosterSlot;
   int routeIndex;
   int unitFlags;

   public Cell(short x, short y, int rosterSlot, int routeIndex, int unitFlags) {
      this.x = x;
      this.y = y;
      this.rosterSlot = rosterSlot;
      this.routeIndex = routeIndex;
      this.unitFlags = unitFlags;
   }
}
