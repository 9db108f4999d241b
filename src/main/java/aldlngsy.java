/*
 * Applet that plays a patience game: card 1 of each suit starts on the foundations, the other 48
 * are shuffled into four columns and a talon, and clicking a column's bottom card moves it onto
 * its suit's foundation when it is the next rank. init draws the fixed frame and queues the image
 * sheets; run waits for them, measures and cuts the cards, lays out positions and deals. Every
 * change goes through playgame, which redraws the play area into bufImage, and paint copies that
 * through fixImage to the screen. loadState marks the phase: 0 loading, 1 setting up, 2 playing, 3
 * to 17 the win animation.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class aldlngsy extends Applet implements ActionListener, MouseListener, Runnable{

	private static final long serialVersionUID = 1L;

	/**
	 * Cards are numbered 1 to 52, with rank (n-1)%13+1 and suit (n-1)/13 matching their place in
	 * the sheet, so 0 can mean an empty slot.
	 */
	Image    cardimg[] = new Image[54];
	static Image    backimg[] = new Image[13];
	Image    cardSheet;
	Image    backSheet;

	Graphics bufGraphics;
	Graphics fixGraphics;
	Graphics dragGraphics;
	Image    bufImage;
	Image    fixImage;
	Image    dragImage;
	MediaTracker tracker;
	Thread    th = null;

	int   loadState;

	/**
	 * Holds talonCount cards in indexes 0..talonCount-1; deals take them from the high end.
	 */
	int[]	talon = new int[50];
	int[]	foundation = new int[4];
	/**
	 * columns[0][c] is the card count of column c and columns[1..count][c] its cards in cascade
	 * order; twelve card rows fit one starting card plus eleven from the 44-card talon.
	 */
	int[][]	columns = new int[13][4];

	static int cardW, cardH, backmax, backnum;
	static boolean settingsChanged, dealAll, showMessage;

	int nextColumn, gapW, rowStep, talonCount, foundCount;
	int talonX, talonY, tableauX, tableauY, foundX, foundY;
	/**
	 * pressSpot is 1 for the talon, 2 for a column's bottom card and 0 elsewhere; mouseReleased
	 * compares these press values with the release.
	 */
	int pressSpot, pressCol, pressCount, pressX, pressY;
	boolean dspfl, canMove;
	final int offX=8, offY=38;
	int areaW, areaH;

	Button trybt, setbt;
	Font titleFont = new Font("TimesRoman",Font.BOLD,30);
	String congrats = "CONGRATULATION!";
	/**
	 * 英数字など文字幅を測定する時に使用する。
	 */
	int congratsW = getFontMetrics(titleFont).stringWidth(congrats);

	@SuppressWarnings("deprecation")
	public void init(){

		setLayout(null);
		// Leaves room for the border and title strip that dspset draws around the play area.
		areaW = getSize().width-16; 
		areaH = getSize().height-61;

		setBackground(new Color(208,158,0));
		setForeground(Color.black);

		fixImage = createImage( getSize().width, getSize().height );
		fixGraphics = fixImage.getGraphics();

		// The green set last is what getBackground returns when the play area is cleared.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		bufImage = createImage( areaW, areaH);
		bufGraphics = bufImage.getGraphics();

		dragImage = createImage( areaW, areaH);
		dragGraphics = dragImage.getGraphics();
		dspfl = true;
		loadState = 0;
		dealAll = true;
		showMessage = true;

		add(trybt = new Button("開　始" ));
		trybt.setBounds( 50, 10, 60, 20 );

		add(setbt = new Button("設　定" ));
		setbt.setBounds( 130, 10, 60, 20 );

		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);

		tracker = new MediaTracker(this);
		// Both sheets share tracker ID 0, which run waits on before measuring them.
		cardSheet = getImage(getCodeBase(),"trump.gif");
		tracker.addImage(cardSheet,0);

		backSheet = getImage(getCodeBase(),"back.gif");
		tracker.addImage(backSheet,0);
		backnum = 1;
		dspset(fixGraphics);
	}

	public void cardini() {
		/*  カード表示用イメージを作る  */
		tracker = new MediaTracker(this);
		for (int i = 0; i < 4; i++){
			for (int j = 0; j < 13; j++) {
				// Sheet row i is the suit and column j the rank, so card 1 is the top-left image.
				int k = i*13+j+1;
				cardimg[k]=createImage(new FilteredImageSource(cardSheet.getSource(),
						new CropImageFilter( j*cardW, i*cardH, cardW, cardH )));
				tracker.addImage(cardimg[k],1);
			}
		}
		for (int i=0; i < backmax; i++){
			backimg[i]=createImage(new FilteredImageSource(backSheet.getSource(),
					new CropImageFilter( i*cardW, 0, cardW, cardH )));
			tracker.addImage(backimg[i],1);
		}

		// Five card widths fit across, the talon plus four columns; with areaW 600 and cardW 72,
		// gapW is (600-360)/8 = 30 and talonX is (600-510)/2 = 45.
		gapW = (areaW-5*cardW)/8;
		// Foundations and columns each take one card height and 35 pixels cover the gaps, leaving
		// eleven steps so a full twelve-card column fits.
		rowStep = (areaH-35-cardH*2)/11;
		talonX = (areaW-5*(cardW+gapW))/2;
		// Centers the foundation row, the 15-pixel gap and the tallest column vertically.
		talonY = (areaH-15-cardH*2-rowStep*11)/2; 

		foundX = talonX+cardW+gapW*3/2;
		foundY = talonY;
		tableauX = foundX;
		tableauY = foundY+15+cardH;

		/*  カードを配る  */
		restart ();
	}

	public void restart() {
		/* 既存カードを全部回収して配り直し */
		for (int i=0; i< 4; i++) {
			for (int j=0; j< 13; j++) {
				columns[j][i]=0;
			}
		}

		for (int i = 0; i< 4; i++) foundation[i]=0;
		for (int i = 0; i< 48; i++) talon[i]=0;
		pressSpot = 0; 
		canMove = true;
		nextColumn = 0;

		loadState = 2;
		// cardset leaves 44 cards in the talon, so cardcheck returns true on the first pass and
		// one deal is made.
		do { 
			cardset(); 
		} while (!cardcheck());
	}

	public void cardset() {
		int rd[]=new int[52];
		int dn = 0;
		int rn = 0;
		// Card numbers 1, 14, 27 and 40 go to the foundations and the other 48 go into rd.
		for (int i = 0; i< 52; i++){
			if (i%13==0) { 
				foundation[dn] = i+1;
				dn++;
			} else {
				rd[rn]=i+1;
				rn++;
			}
		}

		// Swaps each position with a random one from itself to the end, a Fisher-Yates shuffle of
		// the 48 cards.
		for (int i = 0; i< 47; i++){
			int num = (int) (Math.random()*(48-i));
			int es = rd[num+i];
			rd[num+i] = rd[i];
			rd[i] = es;
		}

		talonCount = 0;
		for (int i = 0; i< 4; i++) {
			columns[0][i]=1;
			columns[1][i]=rd[i];
		}
		for (int i = 4; i< 48; i++) {
			talon[i-4]=rd[i];
			talonCount++;
		}
		foundCount = 4;
	}

	public void paint(Graphics g){
		fixGraphics.drawImage(bufImage,offX,offY,this);
		g.drawImage(fixImage,0,0,this);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void start() {
		// Only loading runs from here. Once it is done, the animation thread is started by playgame.
		if (th == null && loadState < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	/**
	 * Only clears the reference; a running thread is not interrupted and finishes its loop on its
	 * own.
	 */
	public void stop(){
		if (th !=null){
			th = null;
		}
	}

	public void destroy(){
		fixGraphics.dispose();
		bufGraphics.dispose();
		dragGraphics.dispose();
		removeMouseListener(this);
	}

	public void run(){
		if (loadState != 2) {
			dspfl = true;
			// Redraws the blinking message every half second until both sheets are loaded.
			while (!tracker.checkID(0,true)) {
				openwait(bufGraphics);
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {}
			}
			// Integer division rounds down, so the +1 lets a sheet one pixel short still divide: a
			// 935-pixel-wide sheet gives 936/13 = 72.
			cardW = (cardSheet.getWidth(this)+1)/13;
			cardH = (cardSheet.getHeight(this)+1)/4;
			backmax = (backSheet.getWidth(this)+1)/cardW;
			if (backmax>13) backmax = 13;

			openwait(bufGraphics);
			loadState = 1;
			cardini();
			while (!tracker.checkID(1,true)) {
				openwait(bufGraphics);
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {}
			}

			loadState = 2;
			stop();
			playgame(bufGraphics);

		} else if (loadState == 2) {
			// Reveals the 15 letters of congrats one at a time. loadState ends at 17, so playgame
			// then draws the full text instead of starting another animation. A redeal sets
			// loadState back to 2, which ends the animation early.
			for (int i = 0;i < 15 && loadState == i+2; i++) {
				loadState++;
				kansei(bufGraphics);
				try {
					Thread.sleep(150);
				} catch(InterruptedException e) {}
			}
			stop();
		}
	}

	public void openwait (Graphics g) {
		g.setColor( getBackground() );
		g.fillRect(0,0,areaW,areaH);

		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// dspfl flips on each call, so the text is drawn every other call and blinks.
		if (!dspfl) {
			dspfl = true;
		} else {
			dspfl = false;
			if (loadState==0) {
				g.drawString("Loading .....", (areaW-130)/2, (areaH-120)/2);
			} else {
				g.drawString("Setting .....", (areaW-130)/2, (areaH-120)/2);
			}
		}
		repaint();
	};

	public void kansei (Graphics g) {
		// Shows loadState-2 letters, so one letter appears on the first step, when loadState is 3;
		// the color and font are those playgame sets just before it starts the thread.
		g.drawString(congrats.substring(0, loadState-2),(areaW-congratsW)/2, areaH/2);
		repaint();
	}

	public void dspset (Graphics g){
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,areaW+10,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("AULD LONG SYNE",areaW-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("AULD LONG SYNE  Ver1.1",15,areaH+54);
		g.drawString("Copyright (c) 2002- Kaede  All rights reserved",areaW-235,areaH+54);

		// Dark green on the top and left and lighter green on the bottom and right give the play
		// area a sunken edge.
		g.setColor(new Color(0,96,0));
		g.drawLine(6,36,areaW+9,36);
		g.drawLine(6,37,areaW+8,37);
		g.drawLine(6,38,6,areaH+39);
		g.drawLine(7,38,7,areaH+38);

		g.setColor(new Color(0,158,0));
		g.drawLine(areaW+9,37,areaW+9,areaH+39);
		g.drawLine(areaW+8,38,areaW+8,areaH+39);
		g.drawLine(8,areaH+38,areaW+7,areaH+38);
		g.drawLine(7,areaH+39,areaW+7,areaH+39);
	}

	public void playgame(Graphics g) {
		g.setColor( getBackground() );
		g.fillRect(0,0,areaW,areaH);

		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		// foundCount starts at 4, so 48 remain after a deal.
		g.drawString("残り枚数："+(52-foundCount), talonX, talonY+cardH+30);

		g.setColor(new Color(0,158,0));
		if (talonCount == 0){
			g.drawRect(talonX,talonY,cardW,cardH); 
		} else {
			g.drawImage(backimg[backnum], talonX, talonY, this); 
		}

		for (int i = 0; i < 4; i++) {
			int prx = foundX+i*(cardW+gapW);
			g.drawImage(cardimg[foundation[i]], prx, foundY, this);
		}

		for (int i = 0; i< 4; i++) {
			int prx = tableauX+i*(cardW+gapW);
			int mai = columns[0][i];
			if (mai != 0) {
				// Each card is drawn rowStep below the one before, so the bottom card, the only
				// clickable one, is drawn last and fully visible.
				for (int j = 0; j < mai; j++) {
					int pry = tableauY+j*rowStep;
					g.drawImage(cardimg[columns[j+1][i]], prx, pry, this);
				}
			} else {
				g.drawRect(prx,tableauY,cardW,cardH);
			}
		}

		if (!canMove)	{
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、",talonX, talonY+cardH+50);
			g.drawString("置けません。",talonX, talonY+cardH+70);
		}

		if (foundCount == 52) {
			g.setColor(Color.black);
			g.setFont(titleFont);
			// A win at loadState 2 starts run on a new thread; any other value means the animation
			// has already started.
			if (loadState==2) {
				th = new Thread(this);
				th.start();
			} else {
				g.drawString(congrats,(areaW-congratsW)/2, areaH/2);
			}
			canMove = true;
		}
		repaint();
	}

	public void actionPerformed(ActionEvent e){

		if (e.getSource()==trybt){
			restart();
			playgame(bufGraphics);
		} else if (e.getSource()==setbt){
			// The modal dialog blocks setVisible until it closes, and it sets settingsChanged only
			// on OK or Default.
			settingsChanged = false;
			SetAls setei = new SetAls(getFrame(), 
					"設　　定　　変　　更", true);
			setei.setVisible(true);
			if (settingsChanged){
				settingsChanged = false;
				restart();
				playgame(bufGraphics);
			}
		}
	}

	public void mousePressed(MouseEvent e){
		int x = e.getX()-offX, y = e.getY()-offY;
		int sitenx = 0, siteny = 0;
		pressSpot = 0; pressCol = 0;pressCount = 0;
		pressX = x; pressY = y;
		// Outside the talon, a press counts for a column only on its bottom card, whose top edge
		// is at tableauY+(count-1)*rowStep.
		if (x < talonX || x >= talonX+cardW ||
				y < talonY || y >= talonY+cardH) {
			for (int i=0;i < 4;i++){
				sitenx = tableauX+i*(cardW+gapW);
				int mai = columns[0][i];
				siteny = tableauY+mai*rowStep-rowStep;
				if (x >= sitenx && x < sitenx+cardW &&
						y >= siteny && y < siteny+cardH &&
						mai > 0){
					pressSpot = 2; pressCol = i; pressCount = mai;
				} 
			}
		} else {
			pressSpot = 1;
		}
	}

	public void mouseReleased(MouseEvent e){
		int x = e.getX()-offX, y = e.getY()-offY;
		int sitenx = 0, siteny = 0;
		int releaseSpot = 0;
		int releaseCol = 0, releaseCount = 0;

		if (x < talonX || x >= talonX+cardW ||
				y < talonY || y >= talonY+cardH) {
			for (int i=0;i < 4;i++){
				sitenx = tableauX+i*(cardW+gapW);
				int mai = columns[0][i];
				siteny = tableauY+mai*rowStep-rowStep;
				if (x >= sitenx && x < sitenx+cardW &&
						y >= siteny && y < siteny+cardH &&
						mai > 0){
					releaseSpot = 2; releaseCol = i; releaseCount = mai;
				} 
			}
		} else {
			releaseSpot = 1;
		}

		sitenx = Math.abs(x-pressX);
		siteny = Math.abs(y-pressY);

		// A click needs under 7 pixels of movement each way and the same target for press and
		// release, including the same column count.
		if (sitenx < 7 && siteny < 7 && pressSpot==releaseSpot
				&& pressSpot >0 && pressCol==releaseCol && pressCount == releaseCount) {

			switch (releaseSpot){
			case 1:
				if (talonCount > 0) {

					// Gives one card from the talon's end to each column; starting from 44, each
					// click takes four.
					if (dealAll) { 
						for (int i = 0; i < 4; i++) {
							columns[0][i]++;
							int mai = columns[0][i];
							columns[mai][i]=talon[talonCount-i-1];
							talon[talonCount-i-1] = 0;
						}
						talonCount -= 4;

					} else			/* 1枚ずつ配る */
					{
						// Deals the talon's last card to nextColumn, cycling through columns 0 to
						// 3.
						columns[0][nextColumn]++;
						int mai = columns[0][nextColumn];
						columns[mai][nextColumn]=talon[talonCount-1];
						talonCount--;
						nextColumn++;
						if (nextColumn > 3) nextColumn = 0;
					}
				}
				break;
			case 2:
				int mai = columns[0][releaseCol];
				int bfnum = columns[mai][releaseCol];
				// Example: card 15 has rank 2 and suit 1, so it moves if foundation[1] holds rank
				// 1, such as card 14.
				int bfcd = (bfnum-1)%13+1;
				int bfst=(bfnum-1)/13;
				int nxnum = foundation[bfst];
				int nxcd = (nxnum-1)%13+1;
				if (bfcd == nxcd+1){
					foundation[bfst]=bfnum; 
					columns[mai][releaseCol]=0;
					columns[0][releaseCol]--;
					foundCount++; 
				}
				break;
			}
		}
		// Rechecked after every release, including missed clicks, so the blocked message always
		// matches the current layout.
		canMove = cardcheck();
		playgame(bufGraphics);
	}

	public void mouseClicked(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	 
	/**
	 * Returns false only when the talon is empty, the message option is on, the game is not won,
	 * and no column's bottom card is next on its suit's foundation.
	 */
	public boolean cardcheck() {
		boolean chkfl = true;
		if (talonCount == 0) {
			chkfl = false;
			for (int i = 0; i < 4 ; i++) {
				int nxnum = foundation[i];
				int nxcd = (nxnum-1)%13+1;
				if ( nxcd < 14 )
				{
					for (int j = 0; j < 4; j++) {
						int mai = columns[0][j];
						if (mai > 0) {
							int bfnum = columns[mai][j];
							int bfcd = (bfnum-1)%13+1;
							int bfst=(bfnum-1)/13;
							if (i == bfst && nxcd+1 == bfcd) {
								chkfl = true;
								break;
							}
						}
					}
				}
			}
		}
		if (! showMessage) chkfl = true;
		if (talonCount > 0) chkfl = true;
		if (foundCount == 52) chkfl = true;
		return chkfl;
	}

	/**
	 * Walks up the container chain to the enclosing Frame to own the dialog, and returns null if
	 * there is none.
	 */
	public Frame getFrame() {
		Container parent = getParent();
		while( ! ( parent instanceof Frame ) ){
			if(parent == null) break;
			parent = parent.getParent();
		}
		return( (Frame)parent );
	}

}
