/*
 * Describes one entry from a named set of up to eleven Cells, with side, kick, formation, target
 * yard, type mask and flag values.
 */
package unnamed;

public final class SpriteSheet {
   int playSide;
   int kickFlags;
   int formationId;
   int targetYards;
   int typeMask;
   ByteBuffer name;
   Cell[] players;
   int flags = 0;

   public SpriteSheet(ByteBuffer source, int playSide, int kickFlags, Cell[] cells, int formationId, int targetYards, int typeMask, int flags) {
      this.name = source.copy();
      this.playSide = playSide;
      this.kickFlags = kickFlags;
      // A shorter cells array leaves trailing slots null; one longer than eleven throws.
      this.players = new Cell[11];
      System.arraycopy(cells, 0, this.players, 0, cells.length);
      this.formationId = formationId;
      this.targetYards = targetYards;
      this.typeMask = typeMask;
      this.flags = flags;
   }
}
