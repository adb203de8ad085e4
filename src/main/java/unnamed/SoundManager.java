/*
 * Base sound manager: the shared instance is a SoundPlayer, and createSound, isPlaying, onPlay and
 * onStop are hooks that do nothing here. Loaded sounds are kept as id and handle pairs in a Vector
 * of at most seven, oldest dropped first. play stops the current id, loads the requested one and
 * calls onPlay; getSoundHandle finds a handle by id.
 */
package unnamed;

import java.util.Vector;

public class SoundManager
{
    /**
     * Top of the volume scale; getVolumePercent maps volume 20 to 50.
     */
    private static int maxVolume = 40;
    private static final SoundManager instance = new SoundPlayer();
    private int volume;
    protected boolean muted;
    protected int currentId;
    protected int loopCount;
    private boolean enabled;
    /**
     * Each element is an Object[] holding an Integer id and the handle from createSound.
     */
    private Vector loadedSounds;
    private Events listener;

    public static final SoundManager getInstance()
    {
        return instance;
    }

    public final int getVolumePercent()
    {
        return this.volume * 100 / maxVolume;
    }

    protected SoundManager()
    {
        this.loadedSounds = new Vector();
        this.listener = null;
        this.volume = maxVolume;
        this.muted = false;
        this.currentId = -1;
        this.loopCount = 1;
        this.enabled = true;
    }

    protected Object createSound(byte[] data)
    {
        return null;
    }

    private int indexOf(int id)
    {
        int size = this.loadedSounds.size();
        int i = 0;

        while (i < size)
        {
            boolean match;

            if (((Integer) ((Object[]) this.loadedSounds.elementAt(i))[0]).intValue() == id)
            {
                match = true;
            }
            else
            {
                match = false;
            }

            if (match)
            {
                return i;
            }

            ++i;
        }

        return -1;
    }

    public final void play(int id)
    {
        if (this.enabled)
        {
            this.isPlaying();
            this.onStop(this.currentId);
            this.load(id);
            this.onPlay(id);
        }
    }

    public void load(int id)
    {
        if (this.indexOf(id) != -1)
        {
            return;
        }

        // Loading is also skipped when id is the current id, even if that id is not in the list.
        if (this.currentId == id)
        {
            return;
        }

        byte[] data = Resources.read(id);
        Object[] entry = new Object[]{new Integer(id), this.createSound(data)};

        // Keep at most seven sounds loaded; drop the oldest.
        if (this.loadedSounds.size() == 7)
        {
            this.loadedSounds.removeElementAt(0);
        }

        this.loadedSounds.addElement(entry);
    }

    protected boolean isPlaying()
    {
        return false;
    }

    protected void onPlay(int id)
    {
    }

    public final void stop()
    {
        // currentId is only set to -1 in this class, so stop reaches onStop only after subclasses
        // or other code change it.
        if (this.currentId != -1)
        {
            this.onStop(this.currentId);
        }
    }

    protected void onStop(int id)
    {
    }

    public final void setListener(Events listener)
    {
        this.listener = listener;
    }

    protected final Object getSoundHandle(int id)
    {
        int index = this.indexOf(id);

        // An id that is not loaded yields null instead of an exception.
        if (index == -1)
        {
            new StringBuffer().append("SDKSound Attempt to manipulate a sound which is not loaded - ID: ").append(id).append(". The request will be ignored. Please load the sound before attempting to start/stop it.").toString();
            return null;
        }
        else
        {
            return ((Object[]) this.loadedSounds.elementAt(index))[1];
        }
    }
}
