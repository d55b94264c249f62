/*
 * Provides a price search. Keystrokes pass through a filter that keeps a short query of allowed
 * characters. A 350 ms one-shot debounce sends it to the hub as a "price" request once the cleaned
 * query has at least 2 characters. Sends are spaced at least 650 ms apart and skipped when the
 * same query went out last, unless Enter forced them. Hub change notifications bring the results
 * back, which are rebuilt as one card per item, or replaced by a hint when there are none.
 */
package com.bribevex.goopy.sidepanel;

import com.bribevex.Client;
import com.bribevex.goopy.GoopySidebar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Trading Post search: one line, results under it. A search goes to the
 * server once typing stops, or right away when you press enter.
 */
public final class PricePanel extends JPanel implements SidePanelHub.Listener {

	private final JTextField search = SpUi.field("Search an item, e.g. whip");
	private final JLabel status = SpUi.label(" ", SpUi.SMALL, SpUi.MUTED);
	private final JPanel list = SpUi.column(SpUi.PANEL);
	private final javax.swing.Timer debounce;
	private String sent = "";

	public PricePanel() {
		super(new BorderLayout());
		setBackground(SpUi.PANEL);

		JPanel top = SpUi.column(SpUi.PANEL);
		top.add(SpUi.header("Price checker", "Trading Post prices"));
		JPanel box = new JPanel(new BorderLayout(6, 4));
		box.setOpaque(false);
		box.setBorder(new EmptyBorder(0, 8, 4, 8));
		JLabel glass = new JLabel(SpIcons.icon(16, 16, SpUi.MUTED));
		box.add(glass, BorderLayout.WEST);
		box.add(search, BorderLayout.CENTER);
		box.add(status, BorderLayout.SOUTH);
		status.setBorder(new EmptyBorder(2, 24, 0, 0));
		top.add(SpUi.fill(box));
		add(top, BorderLayout.NORTH);

		list.setBorder(new EmptyBorder(4, 8, 8, 8));
		add(SpUi.scroll(XpLootPanel.wrapTop(list)), BorderLayout.CENTER);

		// Filter the query as it is typed.
		((javax.swing.text.AbstractDocument) search.getDocument()).setDocumentFilter(
			new QueryFilter());
		// One-shot, so the restart() in typed() makes the send fire 350 ms after the last edit.
		debounce = new javax.swing.Timer(350, e -> sendSearch(false));
		debounce.setRepeats(false);
		search.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) { typed(); }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { typed(); }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { typed(); }
		});
		search.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					sendSearch(true);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					GoopySidebar.returnFocusToGame();
					e.consume();
				}
			}
		});

		SidePanelHub.addListener(this);
		ItemIcons.listen(list);
		showHint();
	}

	public void onShown() {
		search.requestFocusInWindow();
	}

	private void typed() {
		String q = SidePanelData.cleanQuery(search.getText());
		// Below 2 characters any pending send is cancelled, so deleting back to one letter never
		// sends the previous query.
		if (q.length() < 2) {
			debounce.stop();
			showHint();
			return;
		}
		debounce.restart();
	}

	private long sentAt;

	private void sendSearch(boolean now) {
		String q = SidePanelData.cleanQuery(search.getText());
		if (q.length() < 2) {
			showHint();
			return;
		}
		if (!Client.loggedIn) {
			status.setText("Log in to check prices.");
			return;
		}
		// Enter passes now=true, which skips only this duplicate check; the 650 ms gap below still
		// applies.
		if (q.equals(sent) && !now) return; // same query already sent
		// Searches go out at least 650 ms apart; an early one is
		// rescheduled for the rest of that gap.
		long wait = 650 - (System.currentTimeMillis() - sentAt);
		// Example: a send 400 ms ago gives wait = 250, so the timer is rearmed for 250 ms and then
		// calls sendSearch(false). sentAt starts at 0, so the first search never waits.
		if (wait > 0) {
			debounce.setInitialDelay((int) wait);
			debounce.restart();
			// The timer takes its initial delay when restarted, so restoring 350 affects later
			// restarts, not the 250 ms just armed.
			debounce.setInitialDelay(350);
			return;
		}
		// sent and sentAt change only when a request actually goes out.
		sent = q;
		sentAt = System.currentTimeMillis();
		status.setText("Searching...");
		SidePanelHub.request("price", SidePanelData.encodeQuery(q));
	}

	private void showHint() {
		status.setText("Type at least 2 letters.");
		// Existing results stay in place; the explanatory note replaces the list only when the hub
		// holds no prices.
		if (SidePanelHub.prices() == null) {
			list.removeAll();
			list.add(SpUi.note("Tradeable items only. Prices come from real player trades on "
				+ "the Trading Post (the same numbers as the examine price).", 200));
			list.revalidate();
			list.repaint();
		}
	}

	@Override
	public void changed(int what) {
		// Bit 0x40 forgets the last query so the same text can be sent again; 0x50 covers both
		// 0x40 and 0x10, so either bit redraws from the hub's current prices.
		if ((what & 0x40) != 0) sent = "";
		if ((what & 0x50) != 0) {
			show(SidePanelHub.prices());
		}
	}

	private void show(SidePanelData.Prices p) {
		if (p == null) {
			showHint();
			return;
		}
		list.removeAll();
		if (p.results.isEmpty()) {
			status.setText("No tradeable item matches \"" + p.query + "\".");
		} else {
			status.setText(p.results.size() + (p.results.size() == 1 ? " item" : " items")
				+ " for \"" + p.query + "\"" + (p.more ? " - type more to narrow" : ""));
		}
		for (SidePanelData.Price r : p.results) {
			list.add(row(r));
			list.add(SpUi.gap(4));
		}
		list.revalidate();
		list.repaint();
	}

	private static JComponent row(SidePanelData.Price r) {
		SpUi.Card c = new SpUi.Card(new BorderLayout(8, 0), true);
		c.setBorder(new EmptyBorder(6, 6, 6, 8));
		// Item icon drawn client-side over a rounded field.
		JComponent icon = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				SpUi.hints(g2);
				g2.setColor(SpUi.FIELD);
				g2.fillRoundRect(0, 0, 36, 34, 6, 6);
				java.awt.image.BufferedImage img = ItemIcons.get(r.itemId, 1L);
				// The image may be null; the rounded field is still drawn, so the row keeps its
				// shape.
				if (img != null) g2.drawImage(img, 2, 1, null);
				g2.dispose();
			}
		};
		icon.setPreferredSize(new Dimension(36, 34));
		ItemIcons.listen(icon);
		JPanel west = new JPanel(new BorderLayout());
		west.setOpaque(false);
		west.add(icon, BorderLayout.NORTH);
		c.add(west, BorderLayout.WEST);
		JPanel body = SpUi.column(SpUi.CARD);
		body.setOpaque(false);
		JLabel name = SpUi.label(r.name, SpUi.BOLD, SpUi.TEXT);
		body.add(SpUi.fill(name));
		// Last sale and the 7-day average fall back to a muted placeholder unless positive; the
		// sold count always appears, the shop line only when its price is positive.
		body.add(SpUi.stat("Last sale", SpUi.label(r.last > 0
				? SidePanelData.shortAmount(r.last) : "none yet",
			SpUi.SMALL_BOLD, r.last > 0 ? SpUi.GOLD : SpUi.MUTED)));
		body.add(SpUi.stat("7-day avg", SpUi.label(r.avgWeek > 0
				? SidePanelData.shortAmount(r.avgWeek) : "-",
			SpUi.SMALL_BOLD, r.avgWeek > 0 ? SpUi.TEXT : SpUi.MUTED)));
		body.add(SpUi.stat("Sold (7 days)", SpUi.label(
			SidePanelData.shortAmount(r.soldWeek), SpUi.SMALL_BOLD,
			r.soldWeek > 0 ? SpUi.TEXT_DIM : SpUi.MUTED)));
		if (r.shop > 0) {
			body.add(SpUi.stat("Shop", SpUi.label(SidePanelData.shortAmount(r.shop),
				SpUi.SMALL_BOLD, SpUi.TEXT_DIM)));
		}
		c.add(body, BorderLayout.CENTER);
		// The tooltip repeats the figures in full with SidePanelData.commas rather than the
		// shortened form.
		c.setToolTipText("<html><b>" + r.name + "</b>"
			+ "<br>Last Trading Post sale: " + (r.last > 0 ? SidePanelData.commas(r.last) + " coins" : "none yet")
			+ "<br>7-day average: " + (r.avgWeek > 0
			? SidePanelData.commas(r.avgWeek) + " coins, " + SidePanelData.commas(r.soldWeek) + " sold"
			: "no sales this week")
			+ (r.shop > 0 ? "<br>Cheapest shop: " + SidePanelData.commas(r.shop) + " coins" : "")
			+ "</html>");
		return SpUi.fill(c);
	}

	/** Letters, digits, spaces, ' and - only, 12 characters at most. */
	static final class QueryFilter extends javax.swing.text.DocumentFilter {
		@Override
		public void insertString(FilterBypass fb, int offset, String text,
								 javax.swing.text.AttributeSet attr)
			throws javax.swing.text.BadLocationException {
			// Inserts go through replace with length 0, so filtering and the cap live in one
			// method.
			replace(fb, offset, 0, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text,
							javax.swing.text.AttributeSet attrs)
			throws javax.swing.text.BadLocationException {
			StringBuilder ok = new StringBuilder();
			if (text != null) {
				for (char ch : text.toCharArray()) {
					char lower = Character.toLowerCase(ch);
					// The check uses the lower-cased character but keeps the original, so a pasted
					// "Dragon!" becomes "Dragon".
					if (" abcdefghijklmnopqrstuvwxyz0123456789'-".indexOf(lower) >= 0) ok.append(ch);
				}
			}
			// With a 12-character cap, replacing 3 characters of an 11-character query gives room
			// 12 - 8 = 4, so a 5-character paste keeps its first 4 accepted characters.
			int room = 12 - (fb.getDocument().getLength() - length);
			if (ok.length() > room) ok.setLength(Math.max(0, room));
			super.replace(fb, offset, length, ok.toString(), attrs);
		}
	}
}
