/*
 * Checks the launcher's music features against a ZalmeRoStub track list and Robolectric's media
 * shadows. These are the playlist widget, which plays tracks from that list, and the music control
 * widget, which shows another app's media session. Every test starts from the same two-widget
 * layout, saved before the activity launches. Widgets are driven by text or content description,
 * and results are read from the audio manager's playback state. Moving the lifecycle between
 * STARTED and RESUMED is how the tests leave and return to the launcher.
 */
package com.zalmero.launcher

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.net.Uri
import java.io.IOException
import org.robolectric.shadows.util.DataSource
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import com.zalmero.launcher.audio.RepeatMode
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.WidgetType
import com.zalmero.stub.ZalmeRoProvider.Track
import com.zalmero.stub.ZalmeRoStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTransportControls

@RunWith(AndroidJUnit4::class)
class MusicTest {
    /**
     * A getter rather than a stored value, so it always reads the provider's current state object.
     */
    private val zalmeRo get() = com.zalmero.stub.ZalmeRoProvider.state

    @get:Rule(order = 0)
    val setup = Before {
        // Track 1 is locked, so the playlist must hide it while tracks 0 and 2 appear.
        ZalmeRoStub.install(TestApps.context).tracks =
            listOf(Track(0, "Storm Theme"), Track(1, "Locked Tune", isUnlocked = false), Track(2, "Sunny Loop"))
        // Every data source reports a 10,000 ms duration with no preparation delay, so playback
        // can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        TestApps.saveLayout(listOf(
            TestApps.widget(WidgetType.GAME_MUSIC_PLAYLIST, 0, 0, 4, 2),
            TestApps.widget(WidgetType.MUSIC_CONTROL, 0, 2, 4, 2)
        ))
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LauncherActivity>()

    /**
     * Read afresh on each use, so assertions see the value left by the last click.
     */
    private val playback get() = rule.activity.launcherAudioManager.playbackState.value

    /** Chooses [option] from the long-press menu of the widget showing [text]. */
    private fun options(text: String, option: String) {
        rule.onNodeWithText(text, useUnmergedTree = true).performTouchInput { longClick() }
        rule.onNodeWithText(option).performClick()
    }

    @Test
    fun playlistListsUnlockedTracksAndControlsPlayback() {
        rule.onNodeWithText("Storm Theme").assertExists()
        rule.onNodeWithText("Sunny Loop").assertExists()
        rule.onNodeWithText("Locked Tune").assertDoesNotExist()

        rule.onNodeWithContentDescription("Play music").performClick()
        assertTrue(playback.isPlaying)
        assertEquals(0, playback.currentTrackIndex)
        rule.onNodeWithContentDescription("Next track").performClick()
        // Next from track 0 lands on 2 because the locked track 1 is skipped. The index follows
        // the track numbers given in setup, not the two rows shown.
        assertEquals(2, playback.currentTrackIndex)
        // SetProgress is sent with 0.5, and the test expects that fraction back unchanged as the
        // progress.
        rule.onNodeWithContentDescription("Track position").performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        assertEquals(0.5f, playback.progress)
        rule.onNodeWithText("Storm Theme").performClick()
        assertEquals(0, playback.currentTrackIndex)

        // Unlocked in ZalmeRo while the launcher was in the background
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // Changing the shared state while the activity is only STARTED, then resuming, checks that
        // the track list is read again on resume.
        zalmeRo.tracks[1].isUnlocked = true
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("Locked Tune").assertExists()
    }

    @Test
    fun shuffleAndRepeatAreKeptInTheWidgetAndReachThePlayer() {
        options("Not playing", "Configure")
        rule.onNodeWithText("Shuffle").performClick()
        rule.onNodeWithText("Save").performClick()
        // One click from off is expected to leave the repeat mode at ALL.
        rule.onNodeWithContentDescription("Repeat off").performClick()
        // Recreating drops the activity, so shuffle and repeat can pass only if they come back
        // from the stored widget settings.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        assertTrue(playback.shuffle)
        assertEquals(RepeatMode.ALL, playback.repeatMode)
    }

    @Test
    fun leavingPausesUnlessMusicSyncIsOn() {
        // A track that can't be read stops the music; play and leaving still work after it
        ShadowMediaPlayer.setCreateListener { _, player -> player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        // Opening the third track's URI throws IOException, so Next from track 0 into track 2 must
        // stop playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(rule.activity, Uri.parse("content://com.zalmero.themes/music/2")), IOException())
        rule.onNodeWithContentDescription("Play music").performClick()
        rule.onNodeWithContentDescription("Next track").performClick()
        assertFalse(playback.isPlaying)
        rule.onNodeWithContentDescription("Play music").performClick()
        assertTrue(playback.isPlaying)
        // Going to STARTED is leaving the launcher. With sync off the music pauses, and the later
        // resume and second leave show that it is not restarted on return.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(playback.isPlaying)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(playback.isPlaying)

        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // With musicSync on, music that is playing keeps playing after the launcher is left.
        zalmeRo.musicSync = true
        rule.onNodeWithContentDescription("Play music").performClick()
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertTrue(playback.isPlaying)
    }

    @Test
    fun musicControlShowsSessionAndSendsPlay() {
        rule.onNodeWithText("No music playing").assertExists()
        val context: Context = rule.activity
        // The session reaches the widget only through its controller, which is added to the
        // session manager shadow below.
        val session = MediaSession(context, "test")
        val controller = MediaController(context, session.sessionToken)
        val metadata = MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Night Drive")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Synth").putString(MediaMetadata.METADATA_KEY_ALBUM, "Highway")
        shadowOf(controller).setMetadata(metadata.build())
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1f).build())
        shadowOf(context.getSystemService(MediaSessionManager::class.java)).addController(controller)
        // The Compose clock is advanced 1500 ms before each check of new session data.
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithText("Night Drive").assertExists()
        rule.onNodeWithContentDescription("play").performClick()
        val controls = Shadow.extract<ShadowTransportControls>(controller.transportControls)
        assertEquals(PlaybackState.ACTION_PLAY, controls.lastPerformedAction)

        // Album art where the session has it, else the album's name; neither with the flag off
        rule.onNodeWithText("Highway", useUnmergedTree = true).assertExists()
        // An 8 by 8 bitmap counts as album art, and once it is present it replaces the album name.
        shadowOf(controller).setMetadata(metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build())
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithContentDescription("Album art").assertExists()
        rule.onNodeWithText("Highway", useUnmergedTree = true).assertDoesNotExist()
        options("Night Drive", "Configure")
        // Turning Show album art off hides the art and does not bring back the album name.
        rule.onNodeWithText("Show album art").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithContentDescription("Album art").assertDoesNotExist()
        rule.onNodeWithText("Highway", useUnmergedTree = true).assertDoesNotExist()
    }
}
