import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
	public final static String[] trackNames = 
	{
		"theme",			
		"bg_0",
		"bg_1",
		"start_game",
		"lets_play",
		"correct_answer",
		"incorrect_answer",
		"lifeline",
		"win"
	};

	/**
	 * Holds track indices in a separate order; each entry indexes trackNames and loopFlags.
	 */
	final static byte[] order = { 0, 3, 4, 5, 6, 7, 8, 1, 2 };
	
	public final static byte[] loopFlags = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	public GameCanvas canvas;

	public int pendingTrack = -1;
	
	public static Player[] players;

	public static Player currentPlayer;

	public static int currentTrack = -1;

	public static int loopCount = -1;

	public MusicPlayer(GameCanvas canvas)
	{
		this.canvas = canvas;

		// one cached player per track
		players = new Player[trackNames.length];
	}

	/**
	 * Closes the current player only when it plays a track flagged 1; errors from the player are
	 * ignored.
	 */
	public static void stopLooping()
	{
		if (!GameCanvas.midiSupported)
			return;
		
		try
		{
			// check if sound is currently playing
			if (currentPlayer != null && currentTrack != -1 && loopFlags[currentTrack] == 1)
			{
				// stop current track
				currentPlayer.close();
				currentPlayer = null;
				currentTrack = -1;
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * While the canvas is hidden or suspended, only the track number is stored for later; the loop
	 * count is dropped.
	 */
	public final void playOrDefer(int track, int loopCount)
	{
		// play now only if the canvas is visible and not suspended
		if (!canvas.isShown() || canvas.suspended)
			pendingTrack = track;
		else
			startTrack(track, loopCount);
	}

	private static void startTrack(int track, int loopCount)
	{
		if (!GameCanvas.midiSupported)
			return;

		try
		{
			// close current player
			if (currentPlayer != null)
			{
				// close player
				currentPlayer.close();
				currentPlayer = null;

				currentTrack = -1;
			}
			
			// create audio stream and play it if it is music
			if (loopFlags[track] == 1)
			{
				if (GameCanvas.flags[0])
				{
					currentPlayer = Manager.createPlayer(GameCanvas.openStream(trackNames[track] + ".mid"), "audio/midi");
	
					// audio stream usually has to be in realized state before playing
					currentPlayer.realize();
	
					// prefetch is used to reduce latency
					currentPlayer.prefetch();
	
					try
					{
						// volume control is not necessarily supported
						VolumeControl vc = (VolumeControl) currentPlayer.getControl("VolumeControl");
	
						if (vc != null)
							vc.setLevel(50);
					}
					catch (Exception ex)
					{
					}
	
					MusicPlayer.loopCount = loopCount;
	
					// a loop count of 0 means loop forever
					if (MusicPlayer.loopCount == 0)
						MusicPlayer.loopCount = -1;
	
					currentPlayer.setLoopCount(MusicPlayer.loopCount);
	
					currentPlayer.start();
	
					currentTrack = track;
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void releaseTrack()
	{
		try
		{
			if (GameCanvas.midiSupported)
			{
				// Remembers the track for resuming only when it is playing and loops forever; a
				// finite or finished track is not restarted.
				pendingTrack = (currentPlayer != null && currentPlayer.getState() == Player.STARTED && loopCount == -1 ? currentTrack : -1);
				
				if (currentPlayer != null)
				{
					// close player
					currentPlayer.close();

					// Clears the cached player entry only when it is the one just closed. players
					// must be allocated and currentTrack must not be -1 here.
					if (players[currentTrack] == currentPlayer)
						players[currentTrack] = null;
					
					currentPlayer = null;
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}
