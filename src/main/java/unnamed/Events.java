package unnamed;

// Listener type of SoundManager.setListener.
interface Events {
}
