/*
 * Plays MIDI resource tracks one at a time. queueTrack only records a request, and only if the
 * settings allow its channel. playQueued, called by the game loop each pass, carries the request
 * out: it closes every other player, then creates, realizes and starts the target one. Track 0 is
 * prefetched at construction. stopTrack either rewinds the current track or closes all players,
 * and both paths discard any pending request.
 */
package unnamed;

import boe.BOE;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements GameConstants {
    private static final String[] trackPaths;
    private static final boolean[] trackLoops;
    private int trackCount;
    private int currentTrack;
    /**
     * -1 means nothing is waiting to start.
     */
    private int pendingTrack;
    private boolean pendingLoop;
    /**
     * True only if some entry of trackLoops is false; with the table below, every entry is true.
     */
    private boolean anyOneShot;
    private boolean soundEnabled;
    private BOE host;
    /**
     * One slot per track, null until that track is first created; releasing a player nulls its
     * slot again.
     */
    private Player[] players;

    public MusicPlayer(BOE host) {
        this.trackCount = MusicPlayer.trackPaths.length;
        this.currentTrack = -1;
        this.pendingTrack = -1;
        this.anyOneShot = false;
        this.soundEnabled = true;
        this.players = new Player[this.trackCount];
        this.host = host;
        int i = 0;
        while (i < MusicPlayer.trackPaths.length) {
            this.anyOneShot |= !MusicPlayer.trackLoops[i];
            i++;
        }
        try {
            // Track 0 is created and prefetched up front at volume level 67; a failure here is
            // ignored and leaves the slot null.
            this.players[0] = Manager.createPlayer(this.getClass().getResourceAsStream(MusicPlayer.trackPaths[0]), "audio/midi");
            this.players[0].prefetch();
            ((VolumeControl) ((Controllable) this.players[0]).getControl("VolumeControl")).setLevel(67);
        } catch (Exception e) {
        }
    }

    private boolean canPlay(int track) {
        // Track numbers at or past the table length are rejected. Looping tracks follow the
        // music switch, others the sound switch.
        return track < this.trackCount && (MusicPlayer.trackLoops[track] ? this.host.settings.isMusicOn() : this.soundEnabled && this.host.settings.isSoundOn());
    }

    public boolean hasOneShot() {
        return this.anyOneShot;
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    /**
     * Flips the music or sound setting chosen by music, then may stop the playing track.
     */
    public synchronized void toggleChannel(boolean music) {
        if (music) {
            if (this.host.settings.isMusicOn()) {
                this.host.settings.setMusicOn(false);
            } else {
                this.host.settings.setMusicOn(true);
            }
        } else if (this.host.settings.isSoundOn()) {
            this.host.settings.setSoundOn(false);
        } else {
            this.host.settings.setSoundOn(true);
        }
        // Stops the current track when music is off and the switched channel matches the
        // track's loop kind.
        if (!this.host.settings.isMusicOn() && this.currentTrack != -1 && music == MusicPlayer.trackLoops[this.currentTrack]) {
            this.stopTrack(false);
        }
    }

    public int getCurrentTrack() {
        return this.currentTrack;
    }

    public void stopTrack(boolean releaseAll) {
        // Clearing the pending track here is also how playQueued consumes a request, since it
        // calls this method.
        this.pendingTrack = -1;
        if (this.currentTrack != -1) {
            if (!releaseAll) {
                try {
                    this.players[this.currentTrack].stop();
                    // An unrealized player is not rewound.
                    if (this.players[this.currentTrack].getState() != Player.UNREALIZED)
                        this.players[this.currentTrack].setMediaTime(0L);
                } catch (Exception e) {
                }
            } else {
                // Closes every player, so later plays must create their players again.
                int i = 0;
                while (i < this.players.length) {
                    this.releasePlayer(i);
                    i++;
                }
            }
            this.currentTrack = -1;
        }
    }

    private void releasePlayer(int index) {
        if (this.players[index] != null)
            synchronized (this.players) {
                if (this.players[index].getState() == Player.STARTED)
                    try {
                        this.players[index].stop();
                    } catch (Exception e) {
                    }
                this.players[index].close();
                this.players[index] = null;
            }
    }

    public void stop() {
        this.stopTrack(false);
    }

    public void queueTrack(int track, boolean loop) {
        if (this.canPlay(track)) {
            this.pendingTrack = track;
            this.pendingLoop = loop;
        }
    }

    public void playQueued() {
        if (this.pendingTrack != -1) {
            int track = this.pendingTrack;
            int i = 0;
            while (i < this.players.length) {
                // Keeps only the target's player, such as the prefetched track 0, so it need not
                // be rebuilt.
                if (this.players[i] != null && i != track)
                    this.releasePlayer(i);
                i++;
            }
            this.stopTrack(false);
            this.currentTrack = track;
            try {
                if (this.players[this.currentTrack] == null)
                    this.players[this.currentTrack] = Manager.createPlayer(this.getClass().getResourceAsStream(MusicPlayer.trackPaths[this.currentTrack]), "audio/midi");
                this.players[this.currentTrack].realize();
                ((VolumeControl) ((Controllable) this.players[this.currentTrack]).getControl("VolumeControl")).setLevel(69);
                // A loop count of -1 repeats the track until it is stopped; 1 plays it once. Any
                // failure is ignored, and currentTrack still names the track.
                this.players[this.currentTrack].setLoopCount(this.pendingLoop ? -1 : 1);
                this.players[this.currentTrack].start();
            } catch (Exception e) {
            }
        }
    }

    static {
        // Four tracks, all marked as looping, so canPlay checks only the music setting for each of
        // them.
        trackPaths = new String[]{"/intro.mid", "/prolog.mid", "/epilog.mid", "/gameover.mid"};
        trackLoops = new boolean[]{true, true, true, true};
    }
}
