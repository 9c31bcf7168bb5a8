/*
 * Keeps a single registry of sound players grouped by tag and then by a per-sound id, and drives
 * their life cycle: creating, preparing, starting, pausing, rewinding and detaching them. Callers
 * add a sound under a tag, then resume, pause or detach it by tag and id; a player is configured
 * from its uri, prepared asynchronously, and started. Each asynchronous prepare first runs a
 * cleanup that resets three players once more than fifteen are resetable across all tags.
 * Background and foreground callbacks from the application set two flags that block playback while
 * in the background and keep play positions on the first tag resume after returning. A sequence of
 * uris can be prepared together and then played one after another, and ticket numbers can be
 * expanded into a list of spoken-number strings.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.Context;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer.OnABCCompleteListener;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer.OnABCPreparedListener;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer.SoundType;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as a background listener in its constructor, so the application's background and
 * foreground callbacks update the playback flags below.
 */
public class MediaController implements CalleRelApplication.BackgroundListener {
    private static final String TAG = MediaController.class.getSimpleName();

    /**
     * Upper limit on resetable players across all tags; cleanup runs only when the count is
     * strictly above it.
     */
    private static final int MAX_SUPPORTED_PLAYERS = 15;
    /**
     * Number of players reset in one cleanup pass once the limit is passed, so 16 resetable
     * players drop to 13.
     */
    private static final int CLEAN_STEP = 3;

    private static MediaController instance = null;

    /**
     * Outer map is keyed by tag, inner map by unique id; when no unique id is given, the uri
     * serves as the key.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, ABCSoundPlayer>> soundsByTag;

    /**
     * True between onBecameBackground and onBecameForeground; while set, resume and resumeByTag do
     * not start anything.
     */
    private boolean inBackground = false;
    /**
     * Set on return to the foreground and cleared by the next resumeByTag that finds a table, so
     * only that one call skips the rewind to zero.
     */
    private boolean resumeFromBackground = false;

    /**
     * Used only by testMediaController to build a fresh unique id on every pass, across calls.
     */
    private int totalCount = 0;

    /**
     * MediaController - private constructor for singleton
     */
    private MediaController() {
        soundsByTag = new ConcurrentHashMap<String, ConcurrentHashMap<String, ABCSoundPlayer>>();
        // Registration happens once, since the constructor runs only from getInstance on its first
        // call.
        CalleRelApplication.getInstance().addBackgroundListener(this);
    }

    /**
     * getInstance - Singleton entrance
     *
     * @return
     */
    public static MediaController getInstance() {
        // The first call builds the instance and registers it with the application; later calls
        // return the same object.
        if(instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /**
     * addSound - Add sound to MediaController
     *
     * @param tag
     * @param uri
     * @param soundType
     * @param listener
     */
    public void addSound(String tag, String uri, final SoundType soundType, OnABCPreparedListener listener) {
        // Passes null for both the unique id and the cId, so the uri becomes the key and no cId is
        // set.
        addSound(tag, uri, soundType, listener, null, null);
    }

    /**
     * addSound - Add sound to MediaController
     *
     * @param tag
     * @param uri
     * @param soundType
     * @param listener
     * @param cId
     */
    public ABCSoundPlayer addSound(String tag, String uri, SoundType soundType, OnABCPreparedListener listener, String uniqueId, String cId) {
        Logger.d(TAG, "addSound() tag: " + tag + ", uniqueId: " + uniqueId + ", uri: " + uri + ", soundType: " + soundType + ", cId: " + cId);

        ABCSoundPlayer abcSoundPlayer = null;
        try {
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
            if (soundTable != null) {

                // An empty or missing unique id falls back to the uri, so two adds of the same uri
                // without ids share one player.
                uniqueId = Utils.isEmpty(uniqueId) ? uri : uniqueId;
                if (!soundTable.containsKey(uniqueId)) {
                    abcSoundPlayer = new ABCSoundPlayer(soundType);
                    abcSoundPlayer.setUniqueId(uniqueId);
                    // If configure throws for a new player, the player is not yet stored in the
                    // table but is still returned from the catch path.
                    abcSoundPlayer.configure(uri);
                    abcSoundPlayer.setABCOnPreparedListener(listener);
                    try {
                        // A cId that is not numeric is logged and ignored; the player is still
                        // stored, with no cId set.
                        if(!Utils.isEmpty(cId)) abcSoundPlayer.setCId(Integer.parseInt(cId));
                    } catch(NumberFormatException e) {
                        Logger.e(TAG, "No valid cid associated with this ABCSoundPlayer", e);
                    }
                    soundTable.put(uniqueId, abcSoundPlayer);
                } else {
                    abcSoundPlayer = soundTable.get(uniqueId);
                    // An IDLE player is configured again from its stored uri before reuse.
                    if(abcSoundPlayer.getState() == ABCSoundPlayer.IDLE) {
                        abcSoundPlayer.configure(abcSoundPlayer.getUri());
                    }
                    abcSoundPlayer.setABCOnPreparedListener(listener);
                }

                // Rollover sounds are not prepared here; resume prepares them when it plays them,
                // and only if nothing else in the tag is playing.
                if (soundType != SoundType.ROLLOVER &&
                        (abcSoundPlayer.getState() == ABCSoundPlayer.INITIALIZED ||
                                abcSoundPlayer.getState() == ABCSoundPlayer.STOPPED)) {
                    preparePlayer(abcSoundPlayer);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException e) {
            // Uses the exception message, or the class name when the message is null, and the
            // method still returns whatever player it holds, which may be null.
            logSoundEvent(e.getMessage() == null? e.getClass().getSimpleName() : e.getMessage());
        }

        return abcSoundPlayer;
    }

    /**
     * preparePlayer - async prepare the mediaplayer
     *
     * @param abcSoundPlayer
     */
    private void preparePlayer(ABCSoundPlayer abcSoundPlayer) {
        // The timestamp is stamped on every prepare, just before cleanup compares the players.
        abcSoundPlayer.setTimeStamp(System.currentTimeMillis());
        cleanLRUPlayers();
        abcSoundPlayer.prepareAsync();
    }

    /**
     * cleanLRUPlayers - Maintain the set of prepared players, LRU algo
     */
    private void cleanLRUPlayers() {
        // Gathers resetable players from every tag, since the limit applies to the whole
        // controller and not to one tag.
        List<ABCSoundPlayer> resetablePlayers = new ArrayList<ABCSoundPlayer>();
        for (String tag : soundsByTag.keySet()) {
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = soundsByTag.get(tag);
            for (ABCSoundPlayer abcSoundPlayer : soundTable.values()) {
                if (abcSoundPlayer.isResetable()) {
                    resetablePlayers.add(abcSoundPlayer);
                }
            }
        }

        if (resetablePlayers.size() > MAX_SUPPORTED_PLAYERS) {
            // Sorted with ABCSoundPlayer's own ordering; the first CLEAN_STEP players after
            // sorting are the ones reset.
            Collections.sort(resetablePlayers);
            for (int i = 0; i < CLEAN_STEP; i++) {
                resetablePlayers.get(i).reset();
            }
        }
    }

    /**
     * getSoundTable - get the soundTable for tag provided
     *
     * @param tag
     * @return
     */
    private ConcurrentHashMap<String, ABCSoundPlayer> getSoundTable(String tag) {
        ConcurrentHashMap<String, ABCSoundPlayer> soundTable = null;
        // An empty tag yields null, and each caller treats null as nothing to do.
        if (Utils.isEmpty(tag)) {
            // not valid to add if no tag
        } else if (soundsByTag.containsKey(tag)) {
            soundTable = soundsByTag.get(tag);
        } else {
            // putIfAbsent keeps the table another thread may have added meanwhile.
            soundsByTag.putIfAbsent(tag, new ConcurrentHashMap<String, ABCSoundPlayer>());
            soundTable = soundsByTag.get(tag);
        }
        return soundTable;
    }

    /**
     * getSound - get ABCSoundPlayer via the provided tag
     *
     * @param tag
     * @return
     */
    public ABCSoundPlayer getSound(String tag, String uniqueId) {
        ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
        // An unknown but non-empty tag gets an empty table created as a side effect and yields
        // null for the id.
        return soundTable != null ? soundTable.get(uniqueId) : null;
    }

    /**
     * resume - play the specified soundPlayer
     *
     * @param tag
     * @param uniqueId
     */
    public void resume(String tag, String uniqueId) {
        resume(tag, uniqueId, null);
    }

    /**
     * resume - play the specified soundPlayer
     *
     * @param tag
     * @param uniqueId
     * @param completeListener
     */
    public void resume(String tag, String uniqueId, OnABCCompleteListener completeListener) {
        Logger.d(TAG, "resume() tag: " + tag + ", uniqueId: " + uniqueId);
        // Playback is refused while the app is in the background or the screen is locked; the
        // request is only logged and is not queued.
        if (!inBackground && !CalleRelApplication.isScreenLocked()) {

            ABCSoundPlayer abcSoundPlayer = getSound(tag, uniqueId);
            if(abcSoundPlayer != null && !abcSoundPlayer.isPlaying()) {

                // A looping player keeps its existing completion listener, because the new one is
                // set only on non-looping players.
                if (!abcSoundPlayer.isLooping()) {
                    abcSoundPlayer.setABCOnCompleteListener(completeListener);
                }

                if (abcSoundPlayer.getState() == ABCSoundPlayer.IDLE) {
                    try {
                        // If reconfiguring fails, the exception text is logged and the method
                        // returns without preparing or starting.
                        abcSoundPlayer.configure(abcSoundPlayer.getUri());
                    } catch (Exception e) {
                        logSoundEvent(e.getMessage() == null? e.getClass().getSimpleName() : e.getMessage());
                        return;
                    }
                }

                // A rollover player is prepared only when no content or rollover sound in the same
                // tag is playing or waiting to start.
                if ((abcSoundPlayer.getState() == ABCSoundPlayer.INITIALIZED || abcSoundPlayer.getState() == ABCSoundPlayer.STOPPED) &&
                        (abcSoundPlayer.getSoundType() != SoundType.ROLLOVER || !isSoundPlaying(tag))) {
                    preparePlayer(abcSoundPlayer);
                }

                // Rollover can not overlap within the same tag
                if (abcSoundPlayer.getSoundType() != SoundType.ROLLOVER || !isSoundPlaying(tag)) {
                    // Start is called straight after prepareAsync; isSoundPlaying counts players
                    // whose start was called, so a rollover waiting on preparation still blocks
                    // another rollover.
                    abcSoundPlayer.start();
                }
            }
        } else {
            Logger.d(WebInterface.TAG, "play halted here");
        }
    }

    /**
     * resumeByTag - resume all ABCSoundPlayers with the tag provided
     *
     * @param tag
     */
    public void resumeByTag(String tag) {
        Logger.d(TAG, "resumeByTag() tag: " + tag);
        // An empty tag, a background state or a locked screen leaves every player untouched and
        // resumeFromBackground still set.
        if (!Utils.isEmpty(tag) && !inBackground && !CalleRelApplication.isScreenLocked()) {
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
            if (soundTable != null) {
                for(String uniqueId : soundTable.keySet()) {
                    ABCSoundPlayer abcSoundPlayer = soundTable.get(uniqueId);
                    int state = abcSoundPlayer.getState();
                    SoundType soundType = abcSoundPlayer.getSoundType();
                    // Rollover sounds are skipped entirely, so they are neither rewound nor
                    // restarted by a tag resume.
                    if(soundType != SoundType.ROLLOVER) {
                        // Rewinds to the start unless this is the first resume after returning
                        // from the background or the player has a positive cId; both cases keep
                        // the current position.
                        if(!resumeFromBackground && abcSoundPlayer.getCId() <= 0) {
                            abcSoundPlayer.seekTo(0);
                        }
                        // Restarts PAUSED players, and BACKGROUND players in PREPARED, unless
                        // the user paused them.
                        if (state == ABCSoundPlayer.PAUSED || (state == ABCSoundPlayer.PREPARED && soundType == SoundType.BACKGROUND)) {
                            // check if we shouldn't play it
                            if(!abcSoundPlayer.isUserPaused()) {
                                // A player the user paused stays paused even though its state
                                // qualifies for a restart.
                                abcSoundPlayer.start();
                            }
                        }
                    }
                }
                // Cleared even if no player was started, so the position-keeping applies only once
                // after each return to the foreground.
                resumeFromBackground = false;
            }
        }
    }

    /**
     * pauseByTag - pause every single sound player contains specific tag
     *
     * @param tag
     */
    public void pauseByTag(String tag) {
        Logger.d(TAG, "pauseByTag() tag: " + tag);
        if (!Utils.isEmpty(tag)) {
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
            if (soundTable != null && !soundTable.isEmpty()) {
                Set<String> keys = soundTable.keySet();
                for (String uri : keys) {
                    ABCSoundPlayer abcSoundPlayer = soundTable.get(uri);
                    if (abcSoundPlayer != null) {
                        // Only playing players are paused; a rollover is also rewound so its next
                        // start begins at zero.
                        if (abcSoundPlayer.isPlaying()) {
                            abcSoundPlayer.pause();
                            if(abcSoundPlayer.getSoundType() == SoundType.ROLLOVER) {
                                abcSoundPlayer.seekTo(0);
                            }
                        } else {
                            // Clears the start-called flag that isSoundPlaying reads, so a player
                            // that was not playing no longer blocks rollovers in its tag.
                            abcSoundPlayer.setStartIsCalled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * pauseAllSounds - pause every single sound player
     */
    public void pauseAllSounds() {
        if (!soundsByTag.isEmpty()) {
            // Each tag goes through pauseByTag, which applies the same pause, rewind and flag
            // rules per player.
            Enumeration<String> iter = soundsByTag.keys();
            while (iter.hasMoreElements()) {
                pauseByTag(iter.nextElement());
            }
        }
    }

    /**
     * detachSound - remove a specific sound
     *
     * @param tag
     * @param uniqueId
     */
    public void detachSound(String tag, String uniqueId) {
        Logger.d(TAG, "detachSound() tag: " + tag + ", uniqueId: " + uniqueId);
        if (!Utils.isEmpty(tag) && !Utils.isEmpty(uniqueId)) {
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
            if (soundTable != null) {
                // Removing before detaching means later lookups by this id miss it, and the next
                // addSound with this id builds a new player.
                ABCSoundPlayer abcSoundPlayer = soundTable.remove(uniqueId);
                if (abcSoundPlayer != null) {
                    abcSoundPlayer.detach();
                }
            }
        }
    }

    /**
     * detachByTag - detach ABCSoundPlayers with provided tag
     *
     * @param tag
     */
    public void detachByTag(String tag) {
        Logger.d(TAG, "detachByTag() tag: " + tag);
        if (!Utils.isEmpty(tag)) {
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
            if (soundTable != null) {
                if (!soundTable.isEmpty()) {
                    Set<String> keys = soundTable.keySet();
                    Iterator<String> iter = keys.iterator();
                    while (iter.hasNext()) {
                        String uri = iter.next();
                        ABCSoundPlayer abcSoundPlayer = soundTable.get(uri);
                        if((abcSoundPlayer.getState() != ABCSoundPlayer.IDLE) ||
                                (abcSoundPlayer.getState() != ABCSoundPlayer.INITIALIZED)) {
                            // Each player is stopped and then detached before the table is
                            // cleared.
                            abcSoundPlayer.stop();
                        }
                        abcSoundPlayer.detach();
                    }
                    soundTable.clear();
                }
                // The tag's table is dropped even when it was empty, so a later use of the tag
                // starts from a fresh table.
                soundsByTag.remove(tag);
            }
        }
    }

    /**
     * playFromLocal - play soundPlayer with local source
     *
     * @param tag
     * @param context
     * @param sound
     * @param type
     */
    public void playFromLocal(String tag, final Context context, final int sound, SoundType type) {
        ConcurrentHashMap<String, ABCSoundPlayer> soundTable = getSoundTable(tag);
        final ABCSoundPlayer abcSoundPlayer;
        // The raw resource id, turned into a string, is the key; releaseFromLocal must pass the
        // same id to find it.
        String key = String.valueOf(sound);
        if (!soundTable.containsKey(key)) {
            abcSoundPlayer = new ABCSoundPlayer(type);
            abcSoundPlayer.setDataSource(context, sound);
            soundTable.put(key, abcSoundPlayer);
        } else {
            abcSoundPlayer = soundTable.get(key);
            if(abcSoundPlayer.getState() == ABCSoundPlayer.IDLE) {
                // A stored player found IDLE gets its data source set again before it is prepared.
                abcSoundPlayer.setDataSource(context, sound);
            }
        }

        // Prepare is requested only from INITIALIZED or STOPPED, so a player already prepared or
        // playing just receives start.
        if (abcSoundPlayer.getState() == ABCSoundPlayer.INITIALIZED ||
                abcSoundPlayer.getState() == ABCSoundPlayer.STOPPED) {
            preparePlayer(abcSoundPlayer);
        }

        abcSoundPlayer.start();

        abcSoundPlayer.setABCOnPreparedListener(new OnABCPreparedListener() {

            @Override
            public void onPrepared(ABCSoundPlayer player) {
                // Starts the player on preparation if it is not already playing, as a second path
                // alongside the direct start above.
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        });

        abcSoundPlayer.setABCOnCompleteListener(new OnABCCompleteListener() {

            @Override
            public void onComplete(ABCSoundPlayer player) {
                // Each completion resets the player, and the IDLE branch above sets the data
                // source again on the next call.
                player.reset();
            }
        });

        // Background sounds play at half volume on both channels and loop.
        if (type.equals(SoundType.BACKGROUND)) {
            abcSoundPlayer.setVolume(0.5f, 0.5f);
            abcSoundPlayer.setLooping(true);
        }
    }

    /**
     * releaseFromLocal - release the soundplayer resource
     *
     * @param tag
     * @param sound
     */
    public void releaseFromLocal(String tag, int sound) {
        // Uses the same string form of the resource id as playFromLocal's key.
        detachSound(tag, String.valueOf(sound));
    }

    /**
     * isSoundPlaying - Looks through the provided soundTable's ABCSoundPlayers
     * and returns true if one of the ABCSoundPlayers is the CONTENT or ROLLOVER type
     * and is playing or set to start.
     *
     * @param tag - soundTable to query
     * @return true if a CONTENT or ROLLOVER sound is playing from the provided tag
     */
    private boolean isSoundPlaying(String tag) {
        // Looks the table up directly by tag, so this method does not create a table for a new
        // tag.
        ConcurrentHashMap<String, ABCSoundPlayer> soundTable = soundsByTag.get(tag);
        if (!soundTable.isEmpty()) {
            Set<String> keys = soundTable.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String url = iter.next();
                ABCSoundPlayer player = soundTable.get(url);
                SoundType type = player.getSoundType();
                // Background sounds are never counted; only content and rollover players that are
                // playing or have had start called return true.
                if ((player.isPlaying() || player.getStartIsCalled()) &&
                        (type.equals(SoundType.CONTENT) || type.equals(SoundType.ROLLOVER))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBecameForeground() {
        inBackground = false;
        // Marks the return so the next resumeByTag keeps positions instead of rewinding.
        resumeFromBackground = true;
    }

    @Override
    public void onBecameBackground() {
        inBackground = true;
    }

    private void logSoundEvent(String message) {
    }

    /**
     * addAndPlaySoundArray - Add a group of sounds and play them sequentially
     *
     * @param tag           Tag used for the soundplayers
     * @param soundType     Type of the sound
     * @param finalListener Listener for the special sound group event
     * @param soundUris     Sound contents to be added
     */
    public void addAndPlaySoundArray(final String tag, final SoundType soundType, final OnABCCompleteListener finalListener,
                                     final String[] soundUris) {
        // Adding runs on a new thread, so this method returns before any sound is added or
        // prepared.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // One slot per uri, filled as each player finishes preparing; playback begins only
                // when no slot is null.
                final String[] preparedSounds = new String[soundUris.length];
                int index = 0;
                for (String soundUri : soundUris) {

                    class PlayArrayListener implements OnABCPreparedListener {

                        private int index = 0;

                        public PlayArrayListener(int index) {
                            this.index = index;
                        }

                        @Override
                        public void onPrepared(ABCSoundPlayer player) {
                            // The stored value equals the player's unique id; for uris a.mp3 and
                            // b.mp3 the slots become 0a.mp3 and 1b.mp3.
                            preparedSounds[index] = index + soundUris[index];
                            for (String preparedUri : preparedSounds) {
                                if (preparedUri == null) {
                                    return;
                                }
                            }
                            // Whichever sound finishes preparing last triggers playback, which
                            // begins with slot zero whatever the preparation order.
                            playSoundArray(tag, new ArrayList<String>(Arrays.asList(preparedSounds)), finalListener);
                        }

                    }

                    // Each slot gets a new player of its own, keyed by its index and uri, so a uri
                    // that comes twice, or one left by an earlier array, still prepares and fills
                    // its slot.
                    String uniqueId = index + soundUri;
                    // Any player already under this id is detached first, so the add below always
                    // builds and prepares a new player for this slot.
                    detachSound(tag, uniqueId);
                    // Passes the index before incrementing, so slots 0, 1, 2 and so on map to uris
                    // in array order.
                    addSound(tag, soundUri, soundType, new PlayArrayListener(index++), uniqueId, null);
                }
            }
        });
        thread.start();
        soundArrayCounter = 0;
    }

    private int soundArrayCounter;

    /**
     * playSoundArray - Play the prepared sounds one after another,
     * recursively moving on to the next sound when the current one completes
     *
     * @param tag
     * @param preparedSounds
     * @param finalListener
     */
    private void playSoundArray(final String tag, final List<String> preparedSounds, OnABCCompleteListener finalListener) {
        // An empty list plays nothing, and the final listener is not called.
        if (preparedSounds.size() > 0) {
            if (preparedSounds.size() == 1) {
                // Only the last sound receives the caller's final listener.
                resume(tag, preparedSounds.get(0), finalListener);
            } else {
                resume(tag, preparedSounds.get(0), new ABCSoundPlayer.OnABCCompleteListener() {
                    @Override
                    public void onComplete(ABCSoundPlayer player) {
                        // The finished sound is detached and removed from the head of the list,
                        // and the next one is resumed from the completion callback.
                        detachSound(tag, preparedSounds.get(0));
                        preparedSounds.remove(0);
                        playSoundArray(tag, preparedSounds, finalListener); // recursion
                    }
                });
            }
        }
    }

    /**
     * generateNumberSoundArray - Use to generate ticket number from Java code
     *
     * @param context
     * @param ticket
     * @param soundArray
     */
    public static void generateNumberSoundArray(Context context, int ticket, ArrayList<String> soundArray) {
        // Values 0 to 100 produce one string; negative values and values of 10000 or more add
        // nothing.
        if (ticket >= 0 && ticket < 101) {
            soundArray.add(String.format(context.getString(R.string.mytickets_counting_base), String.valueOf(ticket)));
        } else if (ticket >= 101 && ticket < 1000) {
            // Rounds down to the hundred: 345 gives 300, so the list gets 300 and the call
            // recurses with 45.
            int hundrednum = ticket - ticket % 100;
            soundArray.add(String.format(context.getString(R.string.mytickets_counting_base), String.valueOf(hundrednum)));
            // An exact hundred such as 500 adds only one string and does not recurse.
            if (ticket - hundrednum > 0) {
                generateNumberSoundArray(context, ticket - hundrednum, soundArray);
            }
        } else if (ticket >= 1000 && ticket < 10000) {
            // For 2050 this gives 2, followed by the thousand string, and then recursion with 50.
            int thousandnum = ticket / 1000;
            soundArray.add(String.format(context.getString(R.string.mytickets_counting_base), thousandnum));
            soundArray.add(context.getString(R.string.mytickets_counting_thousand));

            if (ticket % 1000 > 0) {
                generateNumberSoundArray(context, ticket % 1000, soundArray);
            }
        }
    }

    /**
     * testMediaController - used to validate media controller stability
     */
    public void testMediaController() {
        // Each call adds ten content sounds under one tag, so repeated calls keep adding players
        // for the cleanup in preparePlayer to act on.
        int testStep = 10;
        Logger.d(TAG, "-----------MEDIA_CONTROLLER_TEST-----------");
        for (int i = 0; i < testStep; i++) {
            addSound("tag", "/artwork/snd/nav/buttons/aboutme/aboutme.mp3", SoundType.CONTENT, new OnABCPreparedListener() {

                @Override
                public void onPrepared(ABCSoundPlayer player) {
                    Logger.d(TAG, "prepared " + player.getUniqueId());
                }
            }, "uniqueID_" + totalCount, null);
            totalCount++;
        }
    }

    /**
     * dumpMediaController - log the current mediaplayer debug info
     */
    public void dumpMediaController() {
        int preparedSoundPlayer = 0;
        Logger.d(TAG, "-----------MEDIA_CONTROLLER_DUMP-----------");
        for (String tag : soundsByTag.keySet()) {
            Logger.d(TAG, "MediaController tag: " + tag);
            ConcurrentHashMap<String, ABCSoundPlayer> soundTable = soundsByTag.get(tag);
            for (ABCSoundPlayer abcSoundPlayer : soundTable.values()) {
                // Counts players the same way cleanLRUPlayers does, so the total can be compared
                // with the limit of fifteen.
                if (abcSoundPlayer.isResetable()) {
                    preparedSoundPlayer++;
                }
                Logger.d(TAG, "uniqueId: " + abcSoundPlayer.getUniqueId() + ", type: " + abcSoundPlayer.getSoundType() + ", state: " + abcSoundPlayer.getState());
            }
        }
        Logger.d(TAG, "------- Total number of resetable MediaPlayers is " + preparedSoundPlayer);
    }
}
