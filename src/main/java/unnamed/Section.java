package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Section
{
    int headerOffset;
    int dataOffset;
    int dataLength;
    ByteBuffer headerView;
    ByteBuffer dataView;
    byte[] primaryPalettes = new byte[2];
    byte[] secondaryPalettes = new byte[2];

    public Section(DataInputStream dis) throws IOException
    {
        this.headerOffset = dis.readUnsignedShort();
        this.dataOffset = dis.readUnsignedShort();
        this.dataLength = dis.readUnsignedByte();
        this.primaryPalettes[0] = dis.readByte();
        this.primaryPalettes[1] = dis.readByte();
        this.secondaryPalettes[0] = dis.readByte();
        this.secondaryPalettes[1] = dis.readByte();
    }
}
