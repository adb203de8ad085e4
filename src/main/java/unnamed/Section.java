/*
 * Reads one fixed-size record from a data stream, nine bytes in this order: two unsigned 16-bit
 * offsets, an unsigned length byte, then two primary and two secondary palette bytes. abbreviation
 * and name start as null and are not filled here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Section
{
    int abbreviationOffset;
    int nameOffset;
    int nameLength;
    ByteBuffer abbreviation;
    ByteBuffer name;
    byte[] primaryPalettes = new byte[2];
    byte[] secondaryPalettes = new byte[2];

    public Section(DataInputStream dis) throws IOException
    {
        this.abbreviationOffset = dis.readUnsignedShort();
        this.nameOffset = dis.readUnsignedShort();
        this.nameLength = dis.readUnsignedByte();
        this.primaryPalettes[0] = dis.readByte();
        this.primaryPalettes[1] = dis.readByte();
        this.secondaryPalettes[0] = dis.readByte();
        this.secondaryPalettes[1] = dis.readByte();
    }
}
