import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The program's own panel: the background of every menu, the subject of the main menu's detail
 * view and the listener of the menus it opens.
 */
public final class Panel extends Screen
{
	/**
	 * Both key constants are single bits, so a key value names one soft key, not a combination.
	 */
	final static int SELECT_KEY = 1024; // left soft key bit of GameCanvas.getGameAction

	final static int CANCEL_KEY = 2048; // right soft key bit

	public static String[] kindNames; // panel kind names, indexed by kind

	public int kind; // type of panel

	public int x; // icon x position

	public SpriteAnimation iconSprite; // panel icon

	private SpriteFrame backgroundImage; // menu background

	/**
	 * Loads the shared menu art, becomes the menus' background, sets the main menu as the scene and
	 * starts the theme.
	 */
	public Panel()
			throws Exception
	{
		MenuItem2.loadResources();
		MenuScreen.loadSprites();

		iconSprite = new SpriteAnimation("panel");
		backgroundImage = new SpriteFrame("background.png");

		// centre the icon across the screen
		x = (screenWidth - iconSprite.getFrameWidth()) / 2;

		// Three names, so kindNames[kind] is only valid for kind 0 to 2.
		kindNames = new String[] { getText(58), getText(59), getText(60) };

		// The field is static, so the last Panel built is the background of every menu.
		MenuScreen.background = this;

		// main menu: Options, Help, Exit below the panel's details
		MenuScreen menu = new MenuScreen();
		// This panel is both the detail and the listener; menuAction recognises the main menu
		// because its detailPanel is this panel.
		menu.initDetail(new String[] { getText(54), getText(55), getText(56) }, this, this);
		canvas.setScene(menu);

		// loop the theme
		GameCanvas.requestTrack(0, 0);
	}

	public final void draw(Graphics g)
	{
		backgroundImage.draw(g, 0, 0);
	}

	public final void draw(Graphics g, int y)
	{
		iconSprite.draw(g, x, y);
	}

	/**
	 * Draws the hint's current frame in the bottom corner of its soft key.
	 */
	public final void drawHint(Graphics g, int key, SpriteAnimation hint)
	{
		// The bottom edge of the hint sits on the bottom of the screen.
		int y = screenHeight - hint.getFrameHeight();

		// Any other key value draws nothing.
		if (key == SELECT_KEY)
			hint.draw(g, 0, y);
		else if (key == CANCEL_KEY)
			hint.draw(g, screenWidth - hint.getFrameWidth(), y);
	}

	/**
	 * Breaks the text at spaces into lines no wider than width; a word wider than width stands on
	 * a line of its own.
	 */
	public static String[] splitText(String text, int width, Font font)
	{
		Vector lines = new Vector();
		String line = null;
		int start = 0;

		// The test is <= rather than <, so the text after the last space is still read. Empty text
		// gives one empty line, never an empty array.
		while (start <= text.length())
		{
			int end = text.indexOf(' ', start);

			if (end < 0)
				end = text.length();

			String word = text.substring(start, end);
			// Once end is text.length(), start passes the length and the loop ends.
			start = end + 1;

			// join the word to the line while it fits, else start the next line with it
			String joined = (line == null ? word : new StringBuffer(line).append(' ').append(word).toString());

			// The first word is always taken, so an over-wide word still becomes a line and no
			// empty line is ever pushed. Example: "aa bb cc" at the width of "aa bb" gives "aa
			// bb", then "cc".
			if (line == null || font.stringWidth(joined) <= width)
			{
				line = joined;
			}
			else
			{
				lines.addElement(line);
				line = word;
			}
		}

		// The line still being built is always added, so the result holds at least one line.
		lines.addElement(line);

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Carries out a menu's choice: the main menu's entries open their screens or exit, an options
	 * entry toggles its setting, and a quit fades the menu returned to in again.
	 */
	public final void menuAction(MenuScreen parent, int index, String text, byte action)
			throws Exception
	{
		// The cast assumes the scene is a MenuScreen. After a quit, that scene is the menu
		// returned to.
		if (action == MenuScreen.ACTION_QUIT)
		{
			((MenuScreen) canvas.scene).restart();
		}
		else if (parent.detailPanel != this)
		{
			// an options entry: toggle the setting in place
			GameCanvas.flags[index] = !GameCanvas.flags[index];
			// index is both the flag index and the item index, so the label is rebuilt from the
			// same langStrings entry.
			parent.setItemChecked(index, GameCanvas.langStrings[index], GameCanvas.flags[index]);

			// flag 0 is the music
			if (index == 0)
			{
				if (GameCanvas.flags[0])
					GameCanvas.requestTrack(0, 0);
				else
					MusicPlayer.stopLooping();
			}
		}
		else if (index == 2)
		{
			// Exit: stopping the canvas ends the loop and the MIDlet, and releases the music.
			canvas.stop();
		}
		else
		{
			MenuScreen menu = new MenuScreen();

			if (index == 0)
			{
				menu.initList(text, null, GameCanvas.langStrings, true, 0, this);

				for (int i = 0; i < GameCanvas.langStrings.length; i++)
				{
					menu.setItemChecked(i, GameCanvas.langStrings[i], GameCanvas.flags[i]);
					menu.selected[i] = false;
				}
			}
			else
			{
				menu.initTitledItem(text, getText(57), this);
			}

			// The right soft key returns from the submenu to this parent.
			menu.setPrevious(parent, null);
			canvas.setScene(menu);
		}
	}
}
