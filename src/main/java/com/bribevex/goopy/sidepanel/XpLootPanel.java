package com.bribevex.goopy.sidepanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * XP tally and loot tally - the playing session's scoreboard. The top
 * pill switches between the two lists, each in its own scroll pane.
 */
public final class XpLootPanel extends JPanel implements SidePanelHub.Listener
{
	private final SpUi.Segmented mode = new SpUi.Segmented("XP tracker", "Loot tracker");
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cards = new JPanel(cardLayout);

	private final JPanel xpList = SpUi.column(SpUi.PANEL);
	private final JPanel lootList = SpUi.column(SpUi.PANEL);
	/** The header's subtitle label. */
	private final JLabel subtitle;

	// XP view state - cards are reused (built once per skill) so the 1Hz
	// refresh updates text in place.
	private final java.util.Map<Integer, SkillCard> skillCards = new java.util.HashMap<>();
	private List<Integer> shownOrder = new ArrayList<>();
	private long lootVersion = -1;
	private final javax.swing.Timer tick;

	// XP summary labels
	private final JLabel totalXp = SpUi.label("0", SpUi.TITLE, SpUi.GOLD);
	private final JLabel totalRate = SpUi.label("0/hr", SpUi.SMALL_BOLD, SpUi.TEXT_DIM);
	private final JLabel sessionTime = SpUi.label(" ", SpUi.SMALL, SpUi.MUTED);
	private final JComponent xpEmpty;

	// Loot view labels
	private final JLabel lootTotal = SpUi.label("0", SpUi.TITLE, SpUi.GOLD);
	private final JLabel lootKills = SpUi.label("0 kills", SpUi.SMALL_BOLD, SpUi.TEXT_DIM);
	private JComponent xpSummary;

	public XpLootPanel()
	{
		super(new BorderLayout());
		setBackground(SpUi.PANEL);

		JButton reset = SpUi.button("Reset", "Start a new session for this list");
		reset.addActionListener(e ->
		{
			if (mode.selected() == 0)
			{
				SidePanelHub.xp().reset(System.currentTimeMillis());
				SidePanelHub.fire(1);
			}
			else
			{
				SidePanelHub.loot().reset();
				SidePanelHub.fire(2);
			}
		});
		// Header and mode switch share the top slot, so only the
		// skill/drop list below stretches or scrolls with the window.
		JPanel top = SpUi.column(SpUi.PANEL);
		JComponent header = SpUi.header("XP & Loot", "This session", reset);
		subtitle = findSubtitle(header);
		top.add(header);
		JPanel modeWrap = new JPanel(new BorderLayout());
		modeWrap.setOpaque(false);
		modeWrap.setBorder(new javax.swing.border.EmptyBorder(0, 8, 8, 8));
		modeWrap.add(mode);
		top.add(SpUi.fill(modeWrap));
		add(top, BorderLayout.NORTH);

		xpList.setBorder(new javax.swing.border.EmptyBorder(0, 8, 8, 8));
		lootList.setBorder(new javax.swing.border.EmptyBorder(0, 8, 8, 8));
		xpEmpty = SpUi.note("Gain some XP and every skill you train shows up here: "
			+ "XP gained, XP an hour and the time to your next level.", 200);

		// wrapTop pins each list to the top, so a short list sits directly
		// under the header instead of floating in mid-air when the window
		// is tall.
		cards.add(SpUi.scroll(wrapTop(xpList)), "xp");
		cards.add(SpUi.scroll(wrapTop(lootList)), "loot");
		add(cards, BorderLayout.CENTER);

		mode.onChange(idx ->
		{
			cardLayout.show(cards, idx == 0 ? "xp" : "loot");
			// The chosen view is persisted at once, then the newly shown list is brought up to
			// date.
			SidePanelHub.settings().lootView = (idx == 1);
			SidePanelHub.saveSettings();
			refresh();
		});
		// Restore the saved view before the first refresh, so refresh fills the list that is
		// actually on screen.
		if (SidePanelHub.settings().lootView)
		{
			mode.select(1);
			cardLayout.show(cards, "loot");
		}

		// This must run before the listener is added and before the first refresh, because
		// updateXp re-adds xpSummary after every removeAll.
		buildXpSummary();
		SidePanelHub.addListener(this);
		ItemIcons.listen(lootList);

		// XP/hr and time-to-level drift with the clock - they only move if
		// the numbers get redrawn. Loot never changes on its own.
		tick = new javax.swing.Timer(1000, e ->
		{
			// Only the XP view depends on the clock, and this redraw is skipped while the panel is
			// hidden.
			if (isShowing() && mode.selected() == 0)
			{
				updateXp();
			}
		});
		tick.start();

		refresh();
	}

	/** The header's inner JLabel subtitle (SpUi.header keeps it inside
	 * a small column in BorderLayout.CENTER). */
	private static JLabel findSubtitle(JComponent header)
	{
		// This relies on SpUi.header's layout: a BorderLayout whose CENTER holds a column with the
		// subtitle as its second child. If that layout changes, these casts fail when the panel is
		// built.
		JComponent text = (JComponent) ((BorderLayout) header.getLayout())
			.getLayoutComponent(BorderLayout.CENTER);
		return (JLabel) text.getComponent(1);
	}

	/** Scrolls a list whose card rows keep their natural height - pinned
	 * to the top instead of being stretched to the viewport when the list
	 * is shorter than the window. */
	static JPanel wrapTop(JComponent c)
	{
		JPanel p = new TopPanel();
		p.setBackground(SpUi.PANEL);
		p.add(c, BorderLayout.NORTH);
		return p;
	}

	/** Tracks the viewport's width (lists wrap to the window) and reports
	 * preferred height, so the scroll pane scrolls instead of squishing
	 * rows when the window is short. */
	static final class TopPanel extends JPanel implements javax.swing.Scrollable
	{
		TopPanel()
		{
			super(new BorderLayout());
		}

		@Override
		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction)
		{
			return 18;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction)
		{
			// This scrolls a page less two unit steps (36 pixels), but never less than one step. A
			// 300-pixel viewport scrolls by 264.
			return Math.max(18, r.height - 36);
		}

		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}
	}

	@Override
	public void changed(int channel)
	{
		// Channels are bit flags, and this mask covers bits 1, 2 and 64. The resets above fire 1
		// and 2, so both land here, while any other bit is ignored without a redraw.
		if ((channel & 0x43) != 0)
		{
			refresh();
		}
	}

	private void refresh()
	{
		if (mode.selected() == 0)
		{
			updateXp();
		}
		else
		{
			updateLoot();
		}
	}

	// ---------------- XP view ----------------

	private void buildXpSummary()
	{
		SpUi.Card c = new SpUi.Card(new BorderLayout(6, 2), false);
		c.accent(SpUi.GOLD);	// XP is the loud figure on this card - give it the same gold accent as loot's total
		JPanel left = SpUi.column(SpUi.CARD);
		left.setOpaque(false);
		left.add(SpUi.label("XP gained", SpUi.SMALL, SpUi.MUTED));
		left.add(totalXp);
		JPanel right = SpUi.column(SpUi.CARD);
		right.setOpaque(false);
		totalRate.setAlignmentX(RIGHT_ALIGNMENT);
		sessionTime.setAlignmentX(RIGHT_ALIGNMENT);
		JLabel h = SpUi.label("XP / hour", SpUi.SMALL, SpUi.MUTED);
		h.setAlignmentX(RIGHT_ALIGNMENT);
		right.add(h);
		right.add(totalRate);
		right.add(sessionTime);
		c.add(left, BorderLayout.WEST);
		c.add(right, BorderLayout.EAST);
		xpSummary = SpUi.fill(c);
	}

	private void updateXp()
	{
		long now = System.currentTimeMillis();
		XpTracker t = SidePanelHub.xp();
		List<XpTracker.Row> rows = t.rows(now);

		totalXp.setText(SidePanelData.commas(t.totalGained()));
		totalRate.setText(SidePanelData.shortAmount(t.totalPerHour(now)) + "/hr");
		sessionTime.setText("Session " + SidePanelData.duration(now - t.sessionStart()));
		// Header subtitle shows the skill count while the XP list is up.
		if (mode.selected() == 0)
		{
			subtitle.setText("This session - " + rows.size()
				+ (rows.size() == 1 ? " skill" : " skills"));
		}

		List<Integer> order = new ArrayList<>();
		for (XpTracker.Row r : rows)
		{
			order.add(r.skill);
		}
		// The list is rebuilt only when the set or order of skills changes. Otherwise the existing
		// cards just get new text. The component-count test forces the first build: with no rows,
		// the empty order equals the initial shownOrder, and without the test neither the summary
		// nor the empty note would ever be added.
		if (!order.equals(shownOrder) || xpList.getComponentCount() == 0)
		{
			xpList.removeAll();
			// The same summary card is re-added after every removeAll. Only its labels change.
			xpList.add(xpSummary);
			xpList.add(SpUi.gap(6));
			if (rows.isEmpty())
			{
				xpList.add(xpEmpty);
			}
			for (XpTracker.Row r : rows)
			{
				// Cards are kept per skill across rebuilds, so a skill that leaves and returns
				// reuses its card.
				SkillCard sc = skillCards.computeIfAbsent(r.skill, SkillCard::new);
				xpList.add(sc);
				xpList.add(SpUi.gap(5));
			}
			shownOrder = order;
			xpList.revalidate();
			xpList.repaint();
		}
		for (XpTracker.Row r : rows)
		{
			// Every skill in rows has a card by this point. Either the rebuild above created it,
			// or the order is unchanged, so an earlier rebuild did.
			skillCards.get(r.skill).set(r);
		}
	}

	/** Skill accent colours by skill index (wraps around past the end). */
	private static final int[] SKILL_COLORS = {
		12600892, 7311318, 4168533, 13654618, 8172354, 15327920,
		6056896, 9329212, 8035141, 5214090, 5939416, 15237946,
		12160346, 10395294, 9272168, 5808988, 5012152, 10248117,
		5987163, 7183162, 14070362, 10781532, 8363354
	};
	private static final String[] SKILL_SHORT = {
		"Atk", "Def", "Str", "HP", "Rng", "Pray", "Mag", "Cook", "WC",
		"Flet", "Fish", "FM", "Craft", "Smith", "Mine", "Herb", "Agil",
		"Thiev", "Slay", "Farm", "RC", "Con", "Hunt"
	};

	/** Drawn badge for a skill: the skill's colour with its short name
	 * in it. */
	static final class SkillBadge extends JComponent
	{
		private final int skill;

		SkillBadge(int skill)
		{
			this.skill = skill;
			setPreferredSize(new Dimension(30, 30));
			setMinimumSize(new Dimension(30, 30));
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			SpUi.hints(g2);
			// The modulo wraps indexes past the table, so skill 23 reuses entry 0.
			Color c = new Color(SKILL_COLORS[skill % SKILL_COLORS.length]);
			// The darker oval is drawn first and sits one pixel lower, so it shows as a shadow
			// under the face.
			g2.setColor(c.darker());
			g2.fillOval(1, 2, 28, 28);
			g2.setColor(c);
			g2.fillOval(1, 1, 28, 27);
			g2.setFont(SpUi.TINY.deriveFont(Font.BOLD));
			FontMetrics fm = g2.getFontMetrics();
			String s = SKILL_SHORT[skill % SKILL_SHORT.length];
			// pick whichever ink reads better on this accent
			boolean light = (c.getRed() * 299 + c.getGreen() * 587
				+ c.getBlue() * 114) / 1000 > 170;
			g2.setColor(light ? new Color(0x222222) : Color.WHITE);
			// This centres the label on the badge's 30-pixel middle (15, 15). The baseline is
			// lowered by half of ascent minus descent.
			g2.drawString(s, 15 - fm.stringWidth(s) / 2,
				15 + (fm.getAscent() - fm.getDescent()) / 2);
			g2.dispose();
		}
	}

	/** One skill's card, built once and rewritten in place. */
	private static final class SkillCard extends SpUi.Card
	{
		private final JLabel name = SpUi.label(" ", SpUi.BOLD, SpUi.TEXT);
		private final JLabel level = SpUi.label(" ", SpUi.SMALL, SpUi.MUTED);
		private final JLabel gained = SpUi.label(" ", SpUi.SMALL_BOLD, SpUi.GOOP);
		private final JLabel rate = SpUi.label(" ", SpUi.SMALL_BOLD, SpUi.TEXT_DIM);
		private final SpUi.Bar bar = new SpUi.Bar();
		/** The skill this card tracks (index into XpTracker.SKILL_NAMES). */
		private final int skill;
		private XpTracker.Row row;

		SkillCard(int skill)
		{
			super(new BorderLayout(8, 0), true);
			this.skill = skill;
			add(new SkillBadge(skill), BorderLayout.WEST);

			JPanel body = SpUi.column(SpUi.CARD);
			body.setOpaque(false);
			JPanel l1 = new JPanel(new BorderLayout(4, 0));
			l1.setOpaque(false);
			l1.add(name, BorderLayout.WEST);
			l1.add(level, BorderLayout.EAST);
			JPanel l2 = new JPanel(new BorderLayout(4, 0));
			l2.setOpaque(false);
			l2.add(gained, BorderLayout.WEST);
			l2.add(rate, BorderLayout.EAST);
			body.add(SpUi.fill(l1));
			body.add(SpUi.fill(l2));
			body.add(SpUi.gap(3));
			body.add(bar);
			add(body, BorderLayout.CENTER);

			// Hover for the exact numbers.
			setToolTipText("");

			// Right-click resets just this skill: its session progress
			// restarts from now.
			javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
			javax.swing.JMenuItem r = new javax.swing.JMenuItem(
				"Reset " + XpTracker.SKILL_NAMES[skill]);
			r.addActionListener(e ->
			{
				SidePanelHub.xp().resetSkill(skill, System.currentTimeMillis());
				SidePanelHub.fire(1);
			});
			menu.add(r);
			setComponentPopupMenu(menu);
			SpUi.fill(this);	// cap height so BoxLayout can't stretch the badge
		}

		void set(XpTracker.Row r)
		{
			this.row = r;
			name.setText(r.name);
			level.setText("Lvl " + r.level
				+ (r.levelsGained > 0 ? "  (+" + r.levelsGained + ")" : ""));
			gained.setText("+" + SidePanelData.shortAmount(r.gained) + " xp");
			rate.setText(SidePanelData.shortAmount(r.perHour) + "/hr");
			String text;
			if (r.level >= 99)
			{
				text = "Level 99";
			}
			else
			{
				String t = SidePanelData.duration(r.msToLevel);
				text = SidePanelData.shortAmount(r.xpLeft) + " left"
					+ (t.isEmpty() ? "" : "  -  " + t);
			}
			bar.set(r.progress, text, SpUi.GOOP);
		}

		@Override
		public String getToolTipText(MouseEvent e)
		{
			// There is no tooltip until set has supplied a row.
			if (row == null)
			{
				return null;
			}
			return "<html><b>" + row.name + "</b> level " + row.level
				+ "<br>XP: " + SidePanelData.commas(row.xp)
				+ "<br>Gained: " + SidePanelData.commas(row.gained)
				+ " (" + SidePanelData.commas(row.perHour) + " an hour)"
				+ (row.level < 99
					? "<br>To level " + (row.level + 1) + ": "
						+ SidePanelData.commas(row.xpLeft) + " XP"
						+ (row.msToLevel > 0 ? ", about "
							+ SidePanelData.duration(row.msToLevel) : "")
					: "")
				+ "<br><i>Right-click to reset this skill</i></html>";
		}
	}

	// ---------------- Loot view ----------------

	private void updateLoot()
	{
		LootTracker t = SidePanelHub.loot();
		// This is set before the early return, so switching back from the XP view always replaces
		// the skill-count subtitle.
		subtitle.setText("Your drops, this session");
		// The lootVersion start value of -1 and the component-count test together make the first
		// call always build. After that, the list is rebuilt only when the tracker's version
		// moves.
		if (t.version() == lootVersion && lootList.getComponentCount() > 0)
		{
			return;
		}
		lootVersion = t.version();
		java.util.List<LootTracker.Group> groups = t.groups();
		lootList.removeAll();

		SpUi.Card sum = new SpUi.Card(new BorderLayout(6, 2), false);
		sum.accent(SpUi.GOLD);
		JPanel left = SpUi.column(SpUi.CARD);
		left.setOpaque(false);
		left.add(SpUi.label("Total value", SpUi.SMALL, SpUi.MUTED));
		lootTotal.setText(SidePanelData.shortAmount(t.totalValue()) + " gp");
		lootTotal.setToolTipText(SidePanelData.commas(t.totalValue()) + " coins");
		left.add(lootTotal);
		JPanel right = SpUi.column(SpUi.CARD);
		right.setOpaque(false);
		JLabel k = SpUi.label("Kills", SpUi.SMALL, SpUi.MUTED);
		k.setAlignmentX(RIGHT_ALIGNMENT);
		int kills = t.totalKills();
		lootKills.setText(SidePanelData.commas(kills) + (kills == 1 ? " kill" : " kills"));
		lootKills.setAlignmentX(RIGHT_ALIGNMENT);
		right.add(k);
		right.add(lootKills);
		sum.add(left, BorderLayout.WEST);
		sum.add(right, BorderLayout.EAST);
		lootList.add(SpUi.fill(sum));
		lootList.add(SpUi.gap(6));

		if (groups.isEmpty())
		{
			lootList.add(SpUi.note("Kill something and its drops show up here, grouped "
				+ "by monster, with what they're worth (Trading Post prices).", 200));
		}
		for (LootTracker.Group g : groups)
		{
			lootList.add(groupCard(g));
			lootList.add(SpUi.gap(5));
		}
		lootList.revalidate();
		lootList.repaint();
	}

	/** One monster group: name, total, then its drops as a small icon grid. */
	private static JComponent groupCard(LootTracker.Group g)
	{
		SpUi.Card c = new SpUi.Card(new BorderLayout(0, 5), false);
		JPanel head = new JPanel(new BorderLayout(4, 0));
		head.setOpaque(false);
		JLabel name = SpUi.label(g.npcName, SpUi.BOLD, SpUi.TEXT);
		JLabel kills = SpUi.label(" x " + g.kills, SpUi.SMALL, SpUi.MUTED);
		JPanel nm = new JPanel(new BorderLayout());
		nm.setOpaque(false);
		nm.add(name, BorderLayout.WEST);
		nm.add(kills, BorderLayout.CENTER);
		head.add(nm, BorderLayout.CENTER);
		JLabel total = SpUi.label(SidePanelData.shortAmount(g.total) + " gp", SpUi.SMALL_BOLD, SpUi.GOLD);
		total.setToolTipText(SidePanelData.commas(g.total) + " coins");
		head.add(total, BorderLayout.EAST);
		c.add(head, BorderLayout.NORTH);
		c.add(new ItemGrid(g.items), BorderLayout.CENTER);
		return SpUi.fill(c);
	}

	/** Drops as icons with stack amounts. */
	static final class ItemGrid extends JComponent
	{
		static final int CELL_W = 38;
		static final int CELL_H = 34;
		static final int COLS = 5;
		private final java.util.List<LootTracker.Stack> items;

		ItemGrid(java.util.List<LootTracker.Stack> items)
		{
			this.items = items;
			// This rounds up to whole rows and keeps at least one row: 7 items give (7 + 4) / 5 =
			// 2 rows, and 0 items give 1.
			int rows = Math.max(1, (items.size() + COLS - 1) / COLS);
			// Fixed width so mouse coords map 1:1 to cells.
			setPreferredSize(new Dimension(CELL_W * COLS, rows * CELL_H));
			// The minimum equals the preferred size, so layouts cannot squeeze cells and break the
			// mouse-to-cell mapping.
			setMinimumSize(getPreferredSize());
			// An empty tip registers the grid for tooltips, so getToolTipText(MouseEvent) is asked
			// for each cell.
			setToolTipText("");
			ItemIcons.listen(this);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			SpUi.hints(g2);
			for (int i = 0; i < items.size(); i++)
			{
				LootTracker.Stack s = items.get(i);
				int x = (i % COLS) * CELL_W;
				int y = (i / COLS) * CELL_H;
				g2.setColor(SpUi.FIELD);
				g2.fillRoundRect(x + 1, y + 1, CELL_W - 3, CELL_H - 3, 6, 6);
				// Without an icon, a small dot marks the cell.
				BufferedImage img = ItemIcons.get(s.itemId, s.amount);
				if (img != null)
				{
					g2.drawImage(img, x + 3, y + 1, null);
				}
				else
				{
					g2.setColor(SpUi.LINE);
					g2.fillOval(x + CELL_W / 2 - 5, y + CELL_H / 2 - 5, 10, 10);
				}
				// A single item shows no amount.
				if (s.amount > 1)
				{
					stackText(g2, s.amount, x + 3, y + 11);
				}
			}
			g2.dispose();
		}

		@Override
		public String getToolTipText(MouseEvent e)
		{
			// A point right of the grid would give a column of 5 or more and spill into the next
			// row's index. For example, x = 200 gives 200 / 38 = 5, which on row 0 maps to item 5.
			// The width check rejects such points first.
			int i = (e.getY() / CELL_H) * COLS + e.getX() / CELL_W;
			if (e.getX() >= CELL_W * COLS || i < 0 || i >= items.size())
			{
				return null;
			}
			LootTracker.Stack s = items.get(i);
			return "<html><b>" + s.name + "</b> x " + SidePanelData.commas(s.amount)
				+ "<br>" + (s.unitValue > 0
					? SidePanelData.commas(s.value()) + " coins ("
						+ SidePanelData.commas(s.unitValue) + " each)"
					: "No price")
				+ "</html>";
		}
	}

	/** Stack label the way players read it: 20 / 99999 / 456K / 12M. */
	static void stackText(Graphics2D g, long amount, int x, int y)
	{
		// Up to 99999, the exact number is shown. Up to 9999999, the value is truncated to
		// thousands (456789 gives "456K"). Above that, it is truncated to millions (12345678 gives
		// "12M"). Each tier gets its own colour.
		String t = amount < 100000 ? Long.toString(amount)
			: amount < 10000000 ? (amount / 1000) + "K"
				: (amount / 1000000) + "M";
		Color c = amount < 100000 ? new Color(0xffff00)
			: amount < 10000000 ? Color.WHITE : new Color(0x00ff80);
		g.setFont(SpUi.TINY.deriveFont(Font.BOLD));
		g.setColor(Color.BLACK);
		// A black copy one pixel down and right acts as a shadow, so the text stays readable over
		// any icon.
		g.drawString(t, x + 1, y + 1);
		g.setColor(c);
		g.drawString(t, x, y);
	}
}
