/*
 * Builds a side panel with a grid of link buttons filled from links the hub holds, plus a
 * word-wrapped notepad stored per account through SidePanelStore. Hub change flags drive both
 * halves: one bit refreshes the URLs, another reloads the notes for the current account. Typing
 * restarts a one-shot 700 ms timer, and losing focus flushes a pending save early. Each save
 * copies text and account on the event thread, writes them on a single background thread, then
 * shows the outcome in the status label.
 */
package com.bribevex.goopy.sidepanel;

import com.bribevex.goopy.GoopySidebar;
import com.bribevex.util.MiscUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Quick links to the vote page, the store, the Discord, the wiki and the
 * hiscores, plus a notepad that saves itself on this PC and keeps separate
 * notes per logged-in account.
 */
public final class NotesLinksPanel extends JPanel implements SidePanelHub.Listener {

	/**
	 * Parallel arrays: entry i of KINDS, LABELS and ICONS describes one button, so they must keep
	 * the same length and order as each other and as linkButtons and urls.
	 */
	private static final int[] KINDS = { 1, 2, 3, 4, 5 };
	private static final String[] LABELS = { "Vote", "Store", "Discord", "Wiki", "Hiscores" };
	private static final int[] ICONS = { 9, 10, 11, 12, 13 };

	private final JButton[] linkButtons = new JButton[KINDS.length];
	private final String[] urls = new String[KINDS.length];
	private final javax.swing.JTextArea notes = new javax.swing.JTextArea();
	private final JLabel notesStatus = SpUi.label(" ", SpUi.SMALL, SpUi.MUTED);
	private final javax.swing.Timer autosave;
	private String notesAccount;
	private boolean loading;

	public NotesLinksPanel() {
		super(new BorderLayout());
		setBackground(SpUi.PANEL);

		// Links block.
		JPanel top = SpUi.column(SpUi.PANEL);
		top.add(SpUi.header("Notes & links", "Website + your own notepad"));
		JPanel links = new JPanel(new java.awt.GridLayout(0, 2, 5, 5));
		links.setOpaque(false);
		for (int i = 0; i < KINDS.length; i++) {
			final int k = i;
			JButton b = linkButton(LABELS[i], ICONS[i]);
			b.addActionListener(e -> open(k));
			linkButtons[i] = b;
			links.add(b);
		}
		JPanel linksWrap = new JPanel(new BorderLayout());
		linksWrap.setOpaque(false);
		linksWrap.setBorder(new EmptyBorder(0, 8, 0, 8));
		linksWrap.add(SpUi.section("Quick links"), BorderLayout.NORTH);
		linksWrap.add(links, BorderLayout.CENTER);
		top.add(SpUi.fill(linksWrap));
		add(top, BorderLayout.NORTH);

		// Notepad block.
		JPanel notesBox = new JPanel(new BorderLayout(0, 4));
		notesBox.setOpaque(false);
		notesBox.setBorder(new EmptyBorder(0, 8, 8, 8));
		notesBox.add(SpUi.section("Notes"), BorderLayout.NORTH);
		notes.setLineWrap(true);
		notes.setWrapStyleWord(true);
		notes.setFont(SpUi.FONT);
		notes.setForeground(SpUi.TEXT);
		notes.setBackground(SpUi.FIELD);
		notes.setCaretColor(SpUi.TEXT);
		notes.setSelectionColor(SpUi.GOOP_DARK);
		notes.setBorder(new EmptyBorder(6, 7, 6, 7));
		notes.setTabSize(4);
		((javax.swing.text.AbstractDocument) notes.getDocument()).setDocumentFilter(
			new LimitFilter(20000));
		JScrollPane sp = SpUi.scroll(notes);
		sp.getViewport().setBackground(SpUi.FIELD);
		sp.setBorder(BorderFactory.createLineBorder(SpUi.LINE));
		notesBox.add(sp, BorderLayout.CENTER);
		notesBox.add(notesStatus, BorderLayout.SOUTH);
		add(notesBox, BorderLayout.CENTER);

		// Autosave a beat after typing stops; flush when focus leaves.
		autosave = new javax.swing.Timer(700, e -> save());
		// One-shot, so the restart() in edited() pushes the save back on each keystroke; it fires
		// 700 ms after the last edit.
		autosave.setRepeats(false);
		notes.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) { edited(); }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { edited(); }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { }
		});
		notes.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				// Saves only when an edit is still waiting, so a focus loss after the timer has
				// fired writes nothing again.
				if (autosave.isRunning()) {
					autosave.stop();
					save();
				}
			}
		});
		notes.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					GoopySidebar.returnFocusToGame();
					e.consume();
				}
			}
		});

		SidePanelHub.addListener(this);
		// Before any links have arrived, buttons whose kind has no URL start disabled.
		updateLinks();
		loadNotes();
	}

	private static JButton linkButton(String label, int icon) {
		JButton b = SpUi.button(label, null);
		b.setIcon(SpIcons.icon(icon, 16, SpUi.GOOP));
		b.setDisabledIcon(SpIcons.icon(icon, 16, SpUi.LINE));
		b.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		b.setIconTextGap(7);
		b.setFont(SpUi.BOLD);
		b.setBorder(new EmptyBorder(7, 9, 7, 9));
		return b;
	}

	private void open(int i) {
		// A click does nothing when the slot has no URL or SidePanelData.safeWebLink rejects it.
		if (urls[i] != null && SidePanelData.safeWebLink(urls[i])) MiscUtils.launchURL(urls[i]);
	}

	private void updateLinks() {
		java.util.List<SidePanelData.Link> links = SidePanelHub.links();
		for (int i = 0; i < KINDS.length; i++) {
			// Cleared first so a kind missing from a new list disables its button; if several
			// links share a kind, the last one wins.
			urls[i] = null;
			for (SidePanelData.Link l : links) {
				if (l.kind == KINDS[i]) urls[i] = l.url;
			}
			linkButtons[i].setEnabled(urls[i] != null);
			linkButtons[i].setToolTipText(urls[i] != null ? "Open " + urls[i] + " in your browser"
				: "Log in once and this link is filled in by the server");
		}
	}

	@Override
	public void changed(int what) {
		// The bits are tested separately, so one change value can refresh links and reload notes
		// together.
		if ((what & 0x20) != 0) updateLinks();
		if ((what & 0x40) != 0) loadNotes();
	}

	private void edited() {
		// Set while loadNotes replaces the text, so loading neither shows "Editing..." nor
		// schedules a save of the text just read.
		if (loading) return;
		notesStatus.setText("Editing...");
		autosave.restart();
	}

	private void loadNotes() {
		// Must run before notesAccount is reassigned: save() reads notesAccount, so pending edits
		// go to the account they were typed for.
		if (autosave.isRunning()) {
			autosave.stop();
			save(); // flush pending edits for the previous account
		}
		SidePanelStore store = SidePanelHub.store();
		notesAccount = SidePanelHub.account();
		loading = true;
		try {
			// With no store the notepad shows empty, and save() returns early, so nothing is
			// written.
			notes.setText(store == null ? "" : store.loadNotes(notesAccount));
			notes.setCaretPosition(0);
		} finally {
			loading = false;
		}
		notesStatus.setText(notesAccount.isEmpty()
			? "Saved on this PC (log in for per-account notes)"
			: "Notes for " + notesAccount + " - saved on this PC");
	}

	private void save() {
		SidePanelStore store = SidePanelHub.store();
		if (store == null) return;
		// Read here on the event thread; the worker sees only these copies, so a later account
		// switch cannot redirect this write.
		final String text = notes.getText();
		final String account = notesAccount;
		SAVER.execute(() -> {
			boolean ok = store.saveNotes(account, text);
			SwingUtilities.invokeLater(() -> notesStatus.setText(
				ok ? "Saved" + (account.isEmpty() ? "" : " for " + account)
				   : "Couldn't save the notes (is the folder read-only?)"));
		});
	}

	/** One background writer: saves stay off the EDT and in send order. */
	private static final java.util.concurrent.ExecutorService SAVER =
		java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
			// Daemon, so a queued save does not keep the JVM alive at exit; one thread means
			// writes run in submission order and the newest text lands last.
			Thread t = new Thread(r, "goopy-notes-save");
			t.setDaemon(true);
			return t;
		});

	/** Caps the document at {@code max} characters. */
	static final class LimitFilter extends javax.swing.text.DocumentFilter {
		private final int max;

		LimitFilter(int max) {
			this.max = max;
		}

		@Override
		public void insertString(FilterBypass fb, int offset, String text,
								 javax.swing.text.AttributeSet attr)
			throws javax.swing.text.BadLocationException {
			// Plain inserts go through replace with length 0, so one method enforces the cap.
			replace(fb, offset, 0, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text,
							javax.swing.text.AttributeSet attrs)
			throws javax.swing.text.BadLocationException {
			String t = text == null ? "" : text;
			// Room is the cap minus what remains after the replaced span is removed. With max
			// 20000, a 19990-character document replacing 5 characters with a 20-character paste
			// gives room 20000 - 19985 = 15, so 15 characters go in.
			int room = max - (fb.getDocument().getLength() - length);
			// Math.max keeps the end index from going negative when the document is already over
			// the cap; then nothing is inserted but the span is still removed.
			if (t.length() > room) t = t.substring(0, Math.max(0, room));
			super.replace(fb, offset, length, t, attrs);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(SpUi.PANEL);
		// Fills the whole bounds with the panel colour instead of calling super.
		g2.fillRect(0, 0, getWidth(), getHeight());
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(100, 200);
	}
}
