/*
 * Plays a sound through the shared SoundManager, but only while game-state flag 4 is set.
 */
package unnamed;

public final class Effects
{
    static final void play(int soundId)
    {
        if (GameState.hasFlag(4))
        {
            SoundManager.getInstance().play(soundId);
        }
    }
}
