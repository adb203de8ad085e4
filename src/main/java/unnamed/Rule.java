/*
 * Holds one rule's kind and eight byte indexes, all written at once by configure in the order its
 * parameters are listed, so each call must supply every value. Nothing here reads or checks them.
 */
package unnamed;

public final class Rule
{
    byte kind;
    byte speedIndex;
    byte primaryIndex;
    byte secondaryIndex;
    byte tertiaryIndex;
    byte rangeIndex;
    byte defenseIndex;
    byte tierIndex;
    byte specialIndex;

    final void configure(byte kind, byte speedIndex, byte primaryIndex, byte secondaryIndex, byte tertiaryIndex, byte rangeIndex, byte defenseIndex, byte tierIndex, byte specialIndex)
    {
        this.kind = kind;
        this.speedIndex = speedIndex;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
        this.tertiaryIndex = tertiaryIndex;
        this.rangeIndex = rangeIndex;
        this.defenseIndex = defenseIndex;
        this.tierIndex = tierIndex;
        this.specialIndex = specialIndex;
    }
}
