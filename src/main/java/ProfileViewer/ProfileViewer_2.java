package ProfileViewer;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A plain Swing window that draws each profile of a sample along the chromosome, one band per
 * profile: the values as a line around zero and below them the decoded state of every
 * position as a coloured bar. Positions are placed by their start positions on the chromosome,
 * and the vertical axis of each band runs from -range to +range.
 */
public class ProfileViewer_2 extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int BAND_HEIGHT = 160;

	private static final int STATE_BAR_HEIGHT = 12;

	private static final int MARGIN = 30;

	private static final int WIDTH = 1200;

	private static final Color[] STATE_COLORS = { Color.GREEN.darker(), Color.GRAY, Color.RED, Color.BLUE, Color.ORANGE, Color.MAGENTA };

	private Sample_2 profiles;

	private StateSequence[] statePaths;

	private int[] startPositions;

	private double range;

	/**
	 * Opens the window, unless no display is available.
	 *
	 * @param profiles the profiles, all over the same positions
	 * @param statePaths the decoded state path of each profile
	 * @param startPositions the chromosomal start position of each position of the profiles
	 * @param title the title of the window
	 * @param range the largest absolute value shown
	 */
	public ProfileViewer_2(Sample_2 profiles, StateSequence[] statePaths, int[] startPositions, String title, double range) {
		this.profiles = profiles;
		this.statePaths = statePaths;
		this.startPositions = startPositions.clone();
		this.range = range;
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(WIDTH + 2 * MARGIN, profiles.getNumberOfElements() * BAND_HEIGHT + MARGIN));

		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("No display available, the window '" + title + "' is not shown.");
			return;
		}
		JFrame frame = new JFrame(title);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(new JScrollPane(this));
		frame.setSize(WIDTH + 3 * MARGIN, Math.min(900, profiles.getNumberOfElements() * BAND_HEIGHT + 3 * MARGIN));
		frame.setVisible(true);
	}

	/**
	 * Returns the horizontal pixel of the given position.
	 */
	int getX(int position) {
		int first = startPositions[0];
		int last = startPositions[startPositions.length - 1];
		if (last == first) {
			return MARGIN;
		}
		return MARGIN + (int) Math.round((double) (startPositions[position] - first) / (last - first) * WIDTH);
	}

	/**
	 * Returns the vertical pixel of the given value in the band with the given top.
	 */
	int getY(double value, int top) {
		double half = (BAND_HEIGHT - STATE_BAR_HEIGHT - 2 * MARGIN) / 2.0;
		double clipped = Math.max(-range, Math.min(range, value));
		return (int) Math.round(top + MARGIN + half - clipped / range * half);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int n = Math.min(profiles.getNumberOfElements(), statePaths.length);
		for (int i = 0; i < n; i++) {
			Sequence profile = profiles.getElementAt(i);
			int top = i * BAND_HEIGHT;
			int length = Math.min(profile.length(), startPositions.length);

			g.setColor(Color.BLACK);
			g.drawString("Profile " + (i + 1), MARGIN, top + MARGIN / 2 + 5);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(MARGIN, getY(0.0, top), MARGIN + WIDTH, getY(0.0, top));

			int barTop = top + BAND_HEIGHT - MARGIN - STATE_BAR_HEIGHT;
			for (int t = 0; t < length; t++) {
				int x = getX(t);
				int nextX = t + 1 < length ? getX(t + 1) : x + 1;
				g.setColor(STATE_COLORS[statePaths[i].getInternalSymbolAt(t) % STATE_COLORS.length]);
				g.fillRect(x, barTop, Math.max(1, nextX - x), STATE_BAR_HEIGHT);
				g.setColor(Color.BLACK);
				if (t + 1 < length) {
					g.drawLine(x, getY(profile.continuousVal(t), top), nextX, getY(profile.continuousVal(t + 1), top));
				}
			}
		}
	}
}
