/*
 * Plays an aldlngsy applet opened by AlsHost.open by reading and writing its fields directly. Each
 * test waits for loading, plants cards with setColumn, and sends mouse presses and releases at
 * spots computed from the applet's own layout fields. It then checks the foundation, talon and
 * column arrays. In the columns array, row 0 holds each column's height and the rows above hold
 * cards. The settings tests change static fields that stay set for later tests.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the game as AlsHost starts it: clicks go to the applet at the spots it computes itself,
 * and the buttons get their action events.
 */
class aldlngsyTest {

	/**
	 * settings compares labels against this constant with ==, so only this exact object, not an
	 * equal string, closes the dialog window.
	 */
	static final String CLOSE = "window closing";

	aldlngsy a;

	@BeforeEach
	void open() throws Exception {
		a = AlsHost.open();
		// The loading thread clears th before its last playgame, so it is joined to end first.
		a.th.join(20000);
		// join gives up after 20 seconds even if the thread still runs, so this check is what
		// fails a load that did not finish.
		assertEquals(2, a.loadState);
	}

	@AfterEach
	void close() {
		a.stop();
		a.getFrame().dispose();
	}

	@Test
	void startLoadsSheetsAndDeals() {
		assertEquals(73, aldlngsy.cardW);
		assertEquals(97, aldlngsy.cardH);
		assertEquals(5, aldlngsy.backmax);
		assertEquals(73, a.cardimg[52].getWidth(null));
		assertEquals(97, aldlngsy.backimg[4].getHeight(null));
		assertFreshDeal();
	}

	@Test
	void newGameGathersAndDealsAfresh() {
		clickTalon();
		setColumn(0, 2);
		clickTop(0);
		push(a.trybt);
		assertFreshDeal();
	}

	@Test
	void talonDealsFourFromItsEnd() {
		// These are the last four talon cards; the deal reverses them, so talon[43] lands on
		// column 0 and talon[40] on column 3.
		int[] end = Arrays.copyOfRange(a.talon, 40, 44);
		clickTalon();
		assertEquals(40, a.talonCount);
		for (int i = 0; i < 4; i++) {
			assertEquals(2, a.columns[0][i]);
			assertEquals(end[3-i], a.columns[2][i]);
		}
	}

	@Test
	void talonRules() {
		// With dealAll off, each click deals one card to nextColumn, which wraps around: four
		// clicks fill row 2, and the fifth puts talon[39] on column 0.
		aldlngsy.dealAll = false;
		for (int i = 0; i < 5; i++) clickTalon();
		assertEquals(39, a.talonCount);
		assertArrayEquals(new int[] {3, 2, 2, 2}, a.columns[0]);
		assertEquals(a.talon[39], a.columns[3][0]);
		assertEquals(1, a.nextColumn);

		// Once the talon is empty, a click leaves the whole deal unchanged.
		a.talonCount = 0;
		String before = deal();
		clickTalon();
		assertEquals(before, deal());
	}

	@Test
	void topCardGoesToItsFoundation() {
		// The fresh deal holds 1 on foundation 0, so a 2 moves onto it, column 0 empties and
		// foundCount goes from 4 to 5.
		setColumn(0, 2);
		clickTop(0);
		assertEquals(2, a.foundation[0]);
		assertEquals(0, a.columns[0][0]);
		assertEquals(5, a.foundCount);
	}

	@Test
	void foundationRules() {
		// A 3 on a foundation holding 1 is refused and the card stays in place; a 15 on the
		// foundation holding 14 is accepted.
		setColumn(0, 3);
		clickTop(0);
		assertEquals(1, a.columns[0][0]);
		assertEquals(1, a.foundation[0]);

		setColumn(1, 15);
		clickTop(1);
		assertEquals(15, a.foundation[1]);
		assertEquals(1, a.foundation[0]);
		assertEquals(5, a.foundCount);
	}

	@Test
	void clickMustStayOnOneSpot() {
		int x = a.talonX+10, y = a.talonY+10;
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		// A release 7 pixels from the press deals nothing, and pressing on one column then
		// releasing on another moves neither card.
		mouse(MouseEvent.MOUSE_RELEASED, x+7, y);
		assertEquals(44, a.talonCount);

		setColumn(0, 2);
		setColumn(1, 15);
		mouse(MouseEvent.MOUSE_PRESSED, topX(0), topY(0));
		mouse(MouseEvent.MOUSE_RELEASED, topX(1), topY(1));
		assertEquals(1, a.foundation[0]);
		assertEquals(14, a.foundation[1]);
	}

	@Test
	void noMoreMovesShowsOnlyWithTheMessage() {
		a.talonCount = 0;
		// The tops 3, 16, 29 and 42 each sit two above their foundation, and the talon is empty,
		// so no move is left.
		for (int i = 0; i < 4; i++) setColumn(i, i*13+3);
		clickTop(0);
		assertFalse(a.canMove);

		aldlngsy.showMessage = false;
		clickTop(0);
		assertTrue(a.canMove);

		aldlngsy.showMessage = true;
		// A 28 can go onto the foundation holding 27, so a move exists and canMove stays true.
		setColumn(2, 28);
		clickTop(0);
		assertTrue(a.canMove);
	}

	@Test
	void lastCardSpellsCongratulation() throws Exception {
		a.foundation = new int[] {13, 26, 39, 51};
		a.foundCount = 51;
		a.talonCount = 0;
		setColumn(0, 52);
		clickTop(0);
		assertEquals(52, a.foundCount);
		waitFor(() -> a.loadState == 17 && a.th == null);
		assertTrue(a.canMove);
	}

	@Test
	void settingsApplyAndRedeal() throws Exception {
		String before = deal();
		settings("進　む", "１　枚", "表示しない", "実　　　行");
		assertEquals(2, aldlngsy.backnum);
		assertFalse(aldlngsy.dealAll);
		assertFalse(aldlngsy.showMessage);
		assertNotEquals(before, deal());
		assertFreshDeal();
	}

	@Test
	void backChoiceWrapsBothWays() throws Exception {
		settings("戻　る", "戻　る", "実　　　行");
		assertEquals(aldlngsy.backmax-1, aldlngsy.backnum);
		settings("進　む", "実　　　行");
		assertEquals(0, aldlngsy.backnum);
	}

	@Test
	void cancelAndClosingChangeNothing() throws Exception {
		for (String end : new String[] {"キャンセル", CLOSE}) {
			String before = deal();
			settings("進　む", "１　枚", "表示しない", end);
			assertEquals(1, aldlngsy.backnum);
			assertTrue(aldlngsy.dealAll);
			assertTrue(aldlngsy.showMessage);
			assertEquals(before, deal());
		}
	}

	@Test
	void defaultsRestoreAndRedeal() throws Exception {
		settings("進　む", "１　枚", "表示しない", "実　　　行");
		String before = deal();
		settings("既定値");
		assertEquals(1, aldlngsy.backnum);
		assertTrue(aldlngsy.dealAll);
		assertTrue(aldlngsy.showMessage);
		assertNotEquals(before, deal());
	}

	void assertFreshDeal() {
		assertArrayEquals(new int[] {1, 14, 27, 40}, a.foundation);
		assertEquals(44, a.talonCount);
		assertEquals(4, a.foundCount);
		// Indexed by card number 1 to 52, with index 0 unused, so every card must appear exactly
		// once across row 1, the foundations and the talon.
		int[] seen = new int[53];
		for (int i = 0; i < 4; i++) {
			assertEquals(1, a.columns[0][i]);
			seen[a.columns[1][i]]++;
			seen[a.foundation[i]]++;
		}
		for (int i = 0; i < 44; i++) seen[a.talon[i]]++;
		for (int n = 1; n <= 52; n++) assertEquals(1, seen[n], "card "+n);
	}

	String deal() {
		return Arrays.deepToString(a.columns)+Arrays.toString(a.talon);
	}

	/** Puts card on top of column i. */
	void setColumn(int i, int card) {
		// columns[0][i] is the height, which is also the row of the top card, so this replaces
		// that card.
		a.columns[a.columns[0][i]][i] = card;
	}

	int topX(int i) {
		// The 10-pixel inset keeps the point inside the card rather than on its edge.
		return a.tableauX+i*(aldlngsy.cardW+a.gapW)+10;
	}

	int topY(int i) {
		return a.tableauY+(a.columns[0][i]-1)*a.rowStep+10;
	}

	void clickTop(int i) {
		click(topX(i), topY(i));
	}

	void clickTalon() {
		click(a.talonX+10, a.talonY+10);
	}

	void click(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void mouse(int id, int x, int y) {
		// Table coordinates are shifted by the applet's offX and offY before dispatch.
		a.dispatchEvent(new MouseEvent(a, id, System.currentTimeMillis(), 0,
				x+a.offX, y+a.offY, 1, false, MouseEvent.BUTTON1));
	}

	void push(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	/**
	 * Opens 設定 from another thread, since the dialog is modal, then presses the buttons and
	 * checkboxes with these labels, or closes the window at CLOSE.
	 */
	void settings(String... labels) throws Exception {
		// The modal dialog blocks the thread that opens it, so the push runs on its own thread
		// while this one drives the dialog.
		Thread opener = new Thread(() -> push(a.setbt));
		opener.start();
		SetAls[] dialog = new SetAls[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SetAls && w.isShowing()) dialog[0] = (SetAls) w;
			}
			return dialog[0] != null;
		});
		for (String label : labels) {
			if (label == CLOSE) {
				dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
			}
			for (Component c : dialog[0].getComponents()) {
				if (c instanceof Button && ((Button) c).getLabel().equals(label)) push((Button) c);
				if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) {
					((Checkbox) c).setState(true);
				}
			}
		}
		// The opener returns only after the dialog closes, so a live thread here means the labels
		// never ended the dialog.
		opener.join(5000);
		assertFalse(opener.isAlive());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms up to 400 times, about 20 seconds, then asserts once more.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}
}
